#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has put
# the AARs in target/aar-files/{compile,test}/<groupId>.<artifactId>.aar. It
#  - explodes each AAR into target/aar/<groupId>.<artifactId>/ (plexus has no 'aar' unarchiver)
#  - unzips classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  - runs Debian's aapt: R.java (final ids) for com.drarinor.videodownloader and for every main AAR
#    package that has resources, plus target/resources.ap_ for Robolectric (binary resources)
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
cd "${1:-$root/target}"
resdirs=() pkgs=()
explode() {  # $1 = aar file, $2 = class output dir
  local d=aar/$(basename "$1" .aar) j
  rm -rf "$d"; mkdir -p "$d" "$2"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  if [ "$2" = classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=("$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
for f in aar-files/compile/*.aar; do explode "$f" classes; done
for f in aar-files/test/*.aar; do [ -f "$f" ] && explode "$f" test-classes; done

# aapt1 rejects an enum/flag <attr> declared by two AARs ("already defined with incompatible
# format"), even identical ones (support-compat 28 vs androidx.core from exoplayer-ui).
# Keep the first definition; later ones become plain references (or are dropped at top level).
python3 - "${resdirs[@]}" <<'PY'
import sys, glob, xml.etree.ElementTree as ET
seen = set()
for resdir in sys.argv[1:]:
    for f in sorted(glob.glob(resdir + '/values*/*.xml')):
        tree = ET.parse(f); root = tree.getroot(); changed = False
        for parent in [root] + root.findall('declare-styleable'):
            for a in list(parent.findall('attr')):
                n = a.get('name')
                if not len(a) or n.startswith('android:'):
                    continue
                if n in seen:
                    changed = True
                    if parent is root: root.remove(a)
                    else: a.attrib = {'name': n}; a[:] = []
                seen.add(n)
        if changed:
            tree.write(f, encoding='utf-8', xml_declaration=True)
PY

args=()
for d in "${resdirs[@]}"; do args+=(-S "$d"); done
[ -d $root/src/main/assets ] && args+=(-A $root/src/main/assets)
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M $root/src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S $root/src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r \
  -F resources.ap_
