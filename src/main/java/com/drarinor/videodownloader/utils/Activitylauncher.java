package com.drarinor.videodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.drarinor.downloaderlib.entity.ConfigData;
import com.drarinor.downloaderlib.entity.UpdateInfo;
import com.drarinor.downloaderlib.utils.PlayerConfig;
import com.drarinor.videodownloader.PlayerActivity;
import com.drarinor.videodownloader.SettingsActivity;
import com.drarinor.videodownloader.VideoPlayer;
import com.drarinor.videodownloader.entity.FavourateInfo;
import com.drarinor.videodownloader.entity.MediaFolder;
import com.drarinor.videodownloader.entity.VideoFile;
import com.drarinor.videodownloader.media.MediaUtility;
import com.drarinor.videodownloader.netlinkentity.PlayerLinkUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the app's player and its other screens.
 *
 * PlayerActivity gets a network stream as the PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA ("data_url")
 * extra with the EXTRA_* extras below, and a local video as the MediaUtility extras: CUR_VIDEO_PATH,
 * CUR_VIDEO_SUBTUTLE, CUR_ITEM_POSITION (its index in the playlist) and ALL_MEDIA_ITEMS (the
 * MediaFolder that is the playlist).
 */
public class Activitylauncher {
    /**
     * int, PlayerAdActivity's ad type (1 banner, 3 rewarded video button); -1 for none.
     */
    public static final String EXTRA_AD_TYPE = "INTENT_EXTRA_AD_TYPE";
    /**
     * int, PlayerAdActivity's ad slot (1 to 6); -1 for none.
     */
    public static final String EXTRA_BANNER_AD_POS = "INTENT_EXTRA_BANNER_AD_POS";
    /**
     * int, seconds before the banner loads (AdmobAds.getRewardedAdDelay gives milliseconds).
     */
    public static final String EXTRA_BANNER_AD_DELAY = "INTENT_EXTRA_BANNER_AD_DELAY";
    /**
     * int, seconds before the rewarded video loads (AdmobAds.getRewardedAdDelay gives milliseconds).
     */
    public static final String EXTRA_REWARDED_AD_DELAY = "INTENT_EXTRA_REWARDED_AD_DELAY";
    /**
     * Bundle of header name to value, sent on the player's requests for the stream; may be absent.
     */
    public static final String EXTRA_PLAYER_HEADERS = "INTENT_EXTRA_PLAYER_HEADERS";

    /**
     * Opens the link list of one stream entry, titled with its name.
     */
    public static void launchVideoPlayer(Context inContext, String inName, String inUrl) {
        Intent intent = new Intent(inContext, VideoPlayer.class);
        intent.putExtra("name", inName);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, inUrl);
        inContext.startActivity(intent);
    }

    /**
     * Plays a network stream, sending inPlayerHeader on its requests and placing the ads the link
     * asks for (-1 for each when none).
     */
    public static void launchPlayer(Context inContext, String inUrl, Bundle inPlayerHeader, int inAdmobAdType, int inAdmobAdPosition,
                                    int inAdmobRewaredAdDelay, int inAdmobBannerAdDelay) {
        Intent intent = new Intent(inContext, PlayerActivity.class);
        intent.putExtra(PlayerLinkUtility.DEFAULT_VIDEO_URL_EXTRA, inUrl);
        if (inPlayerHeader != null) {
            intent.putExtra(EXTRA_PLAYER_HEADERS, inPlayerHeader);
        }
        intent.putExtra(EXTRA_AD_TYPE, inAdmobAdType);
        intent.putExtra(EXTRA_BANNER_AD_POS, inAdmobAdPosition);
        intent.putExtra(EXTRA_REWARDED_AD_DELAY, inAdmobRewaredAdDelay);
        intent.putExtra(EXTRA_BANNER_AD_DELAY, inAdmobBannerAdDelay);
        inContext.startActivity(intent);
    }

    /**
     * Plays a local video at inPosition of inMediaFolder's videos. Without a folder the playlist is
     * the video alone, at position 0.
     */
    public static void launchPlayerActivity(Context inContext, VideoFile inVideoFile, int inPosition, MediaFolder inMediaFolder) {
        if (inMediaFolder == null) {
            ArrayList<VideoFile> videoList = new ArrayList<>();
            videoList.add(inVideoFile);
            inMediaFolder = new MediaFolder(inVideoFile.getParent(), videoList, 0);
            inPosition = 0;
        }
        Intent intent = new Intent(inContext, PlayerActivity.class);
        intent.putExtra(MediaUtility.CUR_VIDEO_PATH, inVideoFile.getPath());
        intent.putExtra(MediaUtility.CUR_VIDEO_SUBTUTLE, inVideoFile.getSubTitlePath());
        intent.putExtra(MediaUtility.CUR_ITEM_POSITION, inPosition);
        intent.putExtra(MediaUtility.ALL_MEDIA_ITEMS, inMediaFolder);
        inContext.startActivity(intent);
    }

    /**
     * Plays a favourite, whose URL is the video's path.
     */
    public static void launchPlayerActivity(Context inContext, FavourateInfo inFavourateInfo) {
        File file = new File(inFavourateInfo.getUrl());
        launchPlayerActivity(inContext, new VideoFile(inFavourateInfo.getName(), file.getPath(), file.getParent(),
                inFavourateInfo.getSubTitlePath(), file.length(), file.lastModified()), 0, null);
    }

    public static void showSettings(Context inContext) {
        inContext.startActivity(new Intent(inContext, SettingsActivity.class));
    }

    /**
     * Shows the update that the player config announces (its title and text, cancellable as it
     * says), whose button opens its link. Without one, opens this app's store page at once.
     */
    public static void showUpdateDialog(final Activity inActivity) {
        ConfigData configData = PlayerConfig.getConfigData();
        final UpdateInfo updateInfo = configData != null ? configData.mUpdateInfo : null;
        if (updateInfo == null) {
            openUrl(inActivity, "market://details?id=" + inActivity.getPackageName());
            return;
        }
        new AlertDialog.Builder(inActivity)
                .setTitle(updateInfo.mTitle)
                .setMessage(updateInfo.mDescription)
                .setCancelable(updateInfo.mIsCancellable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openUrl(inActivity, updateInfo.mRedirectUrl);
                    }
                })
                .show();
    }

    /**
     * A link nothing can open, such as market: without a store, is ignored.
     */
    private static void openUrl(Context inContext, String inUrl) {
        try {
            inContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl)));
        } catch (Exception e) {
        }
    }
}
