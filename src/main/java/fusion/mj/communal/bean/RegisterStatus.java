/*
 * Holds the equal_date string read from JSON for a registration result and prints it in toString;
 * the value is null when the key is missing.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class RegisterStatus extends BaseResultInfo {
    @SerializedName("equal_date")
    private String equal_date;

    public String getEqual_date() {
        return equal_date;
    }

    public void setEqual_date(String equal_date) {
        this.equal_date = equal_date;
    }

    @Override
    public String toString() {
        return "RegisterStatus{" +
                "equal_date=" + equal_date +
                '}';
    }
}
