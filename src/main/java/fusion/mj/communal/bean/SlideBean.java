/*
 * Holds one slideshow entry and a time_slice string read from JSON. The nested Slideshow also
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor move its three fields in the same order, and CREATOR rebuilds instances from
 * a Parcel.
 */
package fusion.mj.communal.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SlideBean extends BaseResultInfo {
    @SerializedName("slideshow")
    private Slideshow slideshow;
    @SerializedName("time_slice")
    private String time_slice;

    public Slideshow getSlideshow() {
        return slideshow;
    }

    public void setSlideshow(Slideshow slideshow) {
        this.slideshow = slideshow;
    }

    public void setTime_slice(String time_slice) {
        this.time_slice = time_slice;
    }

    public String getTime_slice() {
        return time_slice;
    }

    /**
     * Static nested, so it can be created without an enclosing SlideBean instance.
     */
    public static class Slideshow implements Parcelable{

        @SerializedName("img_url")
        private String img_url;
        @SerializedName("url")
        private String url;
        @SerializedName("open_type")
        private int open_type;

        public Slideshow(String img_url, String url, int open_type) {
            this.img_url = img_url;
            this.url = url;
            this.open_type = open_type;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setOpen_type(int open_type) {
            this.open_type = open_type;
        }

        public int getOpen_type() {
            return open_type;
        }

        /**
         * Reads img_url, url and then open_type, the same order writeToParcel writes them;
         * changing either order without the other would put values into the wrong fields.
         */
        protected Slideshow(Parcel in) {
            img_url = in.readString();
            url = in.readString();
            open_type = in.readInt();
        }

        /**
         * Returns 0 because no file descriptors are written to the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img_url);
            dest.writeString(url);
            dest.writeInt(open_type);
        }


        /**
         * Android looks up this field by name to recreate Slideshow objects, so it must stay
         * public static final and be named CREATOR.
         */
        public static final Creator<Slideshow> CREATOR = new Creator<Slideshow>() {
            @Override
            public Slideshow createFromParcel(Parcel in) {
                return new Slideshow(in);
            }

            @Override
            public Slideshow[] newArray(int size) {
                return new Slideshow[size];
            }
        };
    }



}
