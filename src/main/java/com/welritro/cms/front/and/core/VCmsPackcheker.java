/*
 * Receives package broadcasts and deletes the cached download file for the package named in the
 * intent data. It walks the download list from ApiManager's cache manager and keeps entries whose
 * type marker is Game, Games or App and whose alias matches the package. For each such entry it
 * removes the file named by the entry's region under the storage directory.
 */
package com.welritro.cms.front.and.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.StoragePaths;
import com.welritro.cms.front.and.model.Item;

import java.io.File;
import java.util.ArrayList;

public class VCmsPackcheker extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		String alias = "";

		if (intent != null) {
			// Strip the "package:" prefix of the data URI
			alias = intent.getDataString().substring(8);
		}

		ArrayList<Item> cacheItems = ApiManager.getInstance(context).getCacheManager().getDownloads();

		// An empty alias, as when the intent is null, skips the whole scan.
		if (cacheItems != null && alias != null && !alias.equals("")) {

			for (int i = 0; i < cacheItems.size(); i++) {

				Item item = cacheItems.get(i);

				if (item.imageUrl.equalsIgnoreCase("Game") || item.imageUrl.equalsIgnoreCase("App") || item.imageUrl.equalsIgnoreCase("Games")) {

					if (item.alias.equalsIgnoreCase(alias)) {

						if (FileDownloader.fileExists(item.region, context)) {
							try {
								File downFileName = new File(StoragePaths.getStorageDir(context) + item.region);
								downFileName.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
}
