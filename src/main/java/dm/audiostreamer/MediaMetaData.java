/*
 * Describes one playable track and travels between components as a Parcelable. resolveUrl chooses
 * between the remote URL, a cached file path and a local proxy URL, depending on what StoragePaths
 * reports for cacheKey. Equality and hashing use only mediaId.
 */
package dm.audiostreamer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.StoragePaths;

public class MediaMetaData implements Parcelable {
    /**
     * Start as "" so the no-arg constructor leaves them non-null, but the full constructor can
     * overwrite them with null.
     */
    public String extraParams = "";
    public String cacheKey = "";
    private String mediaId;
    private String url;
    private String title;
    private String artist;
    private String albumTitle;
    private String genre;
    private String artUrl;
    private String subtitle;
    private int duration;
    public boolean streamable;
    public boolean offline;
    public String artworkUrl;
    public String album;
    public String category;
    public String trackNumber;
    public String composer;
    public String year;
    private Object tag;
    public MediaMetaData() {
    }
    /**
     * Reads the nine private fields in exactly the order writeToParcel writes them. The public
     * fields, such as artworkUrl, cacheKey, extraParams, streamable and offline, and the tag are
     * not carried and come back with their defaults.
     */
    protected MediaMetaData(Parcel in) {
        mediaId = in.readString();
        url = in.readString();
        title = in.readString();
        artist = in.readString();
        albumTitle = in.readString();
        genre = in.readString();
        artUrl = in.readString();
        subtitle = in.readString();
        duration = in.readInt();
    }

    /**
     * subTitle is stored as the artist, which is what the notification shows as the author.
     * albumTitle, genre, artUrl, subtitle and duration are left unset.
     */
    public MediaMetaData(String mediaId, String title, String subTitle, final String url
                         , String artworkUrl, String album, String category
                         , String trackNumber, String composer, String year, boolean streamable
            , String extraParams, String cacheKey,Object tag,boolean offline) {

        this.streamable = streamable;
        this.offline = offline;
        this.mediaId = mediaId;
        this.title = title;
        this.artist = subTitle;
        this.url = url;
        this.artworkUrl = artworkUrl;
        this.album = album;
        this.category = category;
        this.trackNumber = trackNumber;
        this.composer = composer;
        this.year = year;
        this.extraParams = extraParams;
        this.tag = tag;
        this.cacheKey = cacheKey;
    }

    public Object getTag() {
        return tag;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(albumTitle);
        dest.writeString(genre);
        dest.writeString(artUrl);
        dest.writeString(subtitle);
        dest.writeInt(duration);
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUrl() {
        return url;
    }

    public String resolveUrl(Context context){
        if(url!=null && context!=null)
        {
           String path = url;
           if(StoragePaths.isCached(cacheKey,context))
           {
               if(extraParams!=null && extraParams.length()>2)
                    path = "http://localhost:9145/" + cacheKey + "?"+extraParams +"_xvx_"+ StoragePaths.getCacheKey(cacheKey,context);
               else path = StoragePaths.getCachedPath(cacheKey,context);
           }
           System.out.println("uuuuuuuuuuu:::"+path);
           return  path;
        }
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }



    /**
     * Required by Parcelable; rebuilds items through the protected Parcel constructor.
     */
    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };

    @Override
    public boolean equals(Object obj) {

        // An item with a null mediaId never equals anything, not even itself.
        if( obj == null || !(obj instanceof MediaMetaData) || this.mediaId==null){
            return false;
        }
        MediaMetaData item = (MediaMetaData)obj;
        if(item != null && this.mediaId.equals(item.getMediaId())){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null mediaId hashes to 0, and otherwise the hash comes from mediaId
        // alone.
        return mediaId == null ? 0 : mediaId.hashCode();
    }
}
