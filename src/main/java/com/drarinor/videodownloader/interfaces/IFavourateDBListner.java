package com.drarinor.videodownloader.interfaces;

import com.drarinor.videodownloader.entity.FavourateInfo;

import java.util.ArrayList;

/**
 * Receives favourite or history rows read from the database; the list is null when reading failed.
 */
public interface IFavourateDBListner {
    void onFavDataObtained(ArrayList<FavourateInfo> inFavList);
}
