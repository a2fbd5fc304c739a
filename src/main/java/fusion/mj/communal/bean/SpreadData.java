/*
 * Holds a spread entry read from JSON under the key spread. Its Spread type can turn its four
 * strings back into a JSON string through toJson.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SpreadData extends BaseResultInfo {
    @SerializedName("spread")
    private Spread spread;

    public Spread getSpread() {
        return spread;
    }

    public void setSpread(Spread spread) {
        this.spread = spread;
    }

    @Override
    public String toString() {
        // Prints the Spread through the default Object.toString, since Spread defines no toString
        // of its own.
        return "SpreadData{" +
                "spread='" + spread + '\'' +
                '}';
    }

    /**
     * An inner class, so code outside SpreadData needs an enclosing instance to construct one, as
     * in data.new Spread(...).
     */
    public class Spread {
        @SerializedName("link")
        private String link;
        @SerializedName("type")
        private String type;
        @SerializedName("game_version")
        private String game_version;
        @SerializedName("content")
        private String content;

        public Spread(String link, String type, String game_version, String content) {
            this.link = link;
            this.type = type;
            this.game_version = game_version;
            this.content = content;
        }

        /**
         * A JSONException is printed, and whatever was put so far is still returned; a null value
         * leaves its key out of the result.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("link", link);
                jsonObject.put("type", type);
                jsonObject.put("game_version", game_version);
                jsonObject.put("content", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }
}
