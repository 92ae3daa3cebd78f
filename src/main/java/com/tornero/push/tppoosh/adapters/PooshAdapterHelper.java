/*
 * Collects up to two adapter class names from the app's manifest meta-data, keyed by their MD5
 * hex, and creates adapter instances through PCustomAdapterFactory.
 */
package com.tornero.push.tppoosh.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;

public class PooshAdapterHelper {
    /**
     * Maps the MD5 hex of each class name to the name itself, and is filled by init.
     */
    public static HashMap<String, String> mAdapterClassnames = new HashMap();
    /**
     * Hex digest of the string's bytes in the platform charset; a null input or a digest failure
     * is caught and gives "".
     */
    public static String md5(String s)
    {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Reads only the keys "PAdapterClass_1" and "PAdapterClass_2". If the app has no meta-data,
     * the lookup throws, the error is logged, and nothing is added.
     */
    public static synchronized void init(Context context) {
        try {
            Log.d("TAG","hhhhhhhh vsdk1111:"+mAdapterClassnames.size()+"::"+mAdapterClassnames);
            if(mAdapterClassnames != null) {
                final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                for (int index = 1; index < 3; index++) {
                    String classname = applicationInfo.metaData.getString("PAdapterClass_" + index, "");
                    String md5_classname = md5(classname);
                    // Empty names are skipped, and an existing key is never overwritten, so
                    // repeated init calls leave the map unchanged.
                    if (md5_classname != null && !md5_classname.equalsIgnoreCase("") && classname != null && !classname.equals("")) {
                        if (!mAdapterClassnames.containsKey(md5_classname)) {
                            mAdapterClassnames.put(md5_classname, classname);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the factory can't build the named class.
     */
    public static synchronized PCustomAdapter getAdapterInstance(Context mcontext,String className) {
        PCustomAdapter adapter = null;
        try {
            adapter = PCustomAdapterFactory.create(mcontext,className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }
}
