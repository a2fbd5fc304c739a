/*
 * Checks whether this app's own package has been restricted by a remote service. check gathers,
 * through collectInfo, the sorted names of the app's activities, services, providers and receivers
 * and the MD5 fingerprints of its signing certificates. It posts them as JSON together with a
 * digest of the same JSON without the signatures, then parses the reply. When the reply holds a
 * restrict_package entry, its res_status and message go to the Listener passed to the constructor.
 * Request errors and missing reply fields end without any callback.
 */
package fusion.mj.communal.primary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubPackageController {

    /**
     * Called at most once per check, and only when the reply holds a non-empty restrict_package
     * value.
     */
    public interface Listener{
        void onRestrict(int res_status,String message);
    }
    /**
     * May be null; the only call to it checks for that first.
     */
    Listener listener;
    public SubPackageController(Listener listener){
        this.listener=listener;
    }

    /**
     * Stops before any request when collectInfo returns null, which happens when the package info
     * can't be read.
     */
    public void check(Context context, String channelName, String channelVersion){
        JSONObject jo=collectInfo(context);
        if(jo==null){
            return;
        }
        HashMap<String,String> params=new HashMap<>();
        // data is serialized before signature is removed below, so the posted data keeps the
        // signature list while md covers only the component lists.
        params.put("data",jo.toString());
        // digest of the collected info without the signature list
        jo.remove("signature");
        String md5s=MD5Provider.md5string(jo.toString());
        // A null digest is sent as an empty md value rather than leaving the key out.
        if(md5s==null){
            md5s="";
        }
        params.put("md",md5s);
        PolymerApiUtil.asyncPostNafCommonApi(channelName, channelVersion,
                PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA,"init","restrict_package"), params,
                new ResponseListener<BaseResultInfo>() {
                    @Override
                    public void onResponse(BaseResultInfo response) {
                        if(response==null) {
                            return;
                        }
                        if(response.getData()==null){
                            return;
                        }
                        if(response.getData().getD()==null){
                            return;
                        }
                        try {
                            // The d string is a JSON object whose restrict_package member is
                            // itself a JSON document stored as a string, so two parses are needed.
                            JSONObject jo = new JSONObject(response.getData().getD());

                            String json=jo.optString("restrict_package","");
                            if(!TextUtils.isEmpty(json)){
                                jo=new JSONObject(json);
                                // A missing res_status is reported as 0 and a missing message as
                                // an empty string.
                                int status=jo.optInt("res_status",0);
                                String message=jo.optString("message","");
                                if (listener!=null){
                                    listener.onRestrict(status,message);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the listener is not called.
                            e.printStackTrace();
                        }
                    }
                }, new ResponseErrorListener() {
                    // Request failures are dropped, so the listener hears nothing for them.
                    @Override
                    public void onErrorResponse(Exception error) {

                    }
                });
    }

    /**
     * Returns null only when the package manager can't find this app's own package. Otherwise all
     * five keys are present, with an empty array for any component type whose array is null. Each
     * list is sorted so that the JSON, and the digest check takes from it, do not depend on the
     * order in which the package manager returns entries.
     */
    private JSONObject collectInfo(Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Each GET_ flag fills the matching PackageInfo array; without GET_SIGNATURES,
            // GET_ACTIVITIES and the others, those arrays would stay null and the lists below
            // would be empty.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                            |PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
                            | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pi == null){
            return null;
        }
        JSONObject jsonObject=new JSONObject();
        JSONArray jaSigna=new JSONArray();
        if(pi.signatures!=null){
            int n=pi.signatures.length;
            String[] signas=new String[n];
            for (int i = pi.signatures.length -1; i>=0; i--){
                // Each signing certificate becomes its lowercase hex MD5 fingerprint.
                signas[i]=getSignatureString(pi.signatures[i],"MD5");
            }
            Arrays.sort(signas);
            for (int i=0;i<n;i++){
                jaSigna.put(signas[i]);
            }
        }

        JSONArray jaActiv=new JSONArray();
        if(pi.activities!=null){
            String[] activ=new String[pi.activities.length];
            for (int i = pi.activities.length -1; i>=0; i--){
                activ[i]=pi.activities[i].name;
            }
            Arrays.sort(activ);
            for (int i=0;i<activ.length;i++){
                jaActiv.put(activ[i]);
            }
        }

        JSONArray jaServ=new JSONArray();
        if(pi.services!=null){
            String[] servs=new String[pi.services.length];
            for (int i = pi.services.length -1; i>=0; i--){
                servs[i]=pi.services[i].name;
            }
            Arrays.sort(servs);
            for (int i=0;i<servs.length;i++){
                jaServ.put(servs[i]);
            }
        }

        JSONArray jaProv=new JSONArray();
        if(pi.providers!=null){
            String[] provs=new String[pi.providers.length];
            for (int i = pi.providers.length -1; i>=0; i--){
                provs[i]=pi.providers[i].name;
            }
            Arrays.sort(provs);
            for (int i=0;i<provs.length;i++){
                jaProv.put(provs[i]);
            }
        }

        JSONArray jaRecv=new JSONArray();
        if(pi.receivers!=null){
            String[] recvs=new String[pi.receivers.length];
            for (int i = pi.receivers.length -1; i>=0; i--){
                recvs[i]=pi.receivers[i].name;
            }
            Arrays.sort(recvs);
            for (int i=0;i<recvs.length;i++){
                jaRecv.put(recvs[i]);
            }
        }

        try {
            jsonObject.put("activities",jaActiv);
            jsonObject.put("providers",jaProv);
            jsonObject.put("receivers",jaRecv);
            jsonObject.put("services",jaServ);
            jsonObject.put("signature",jaSigna);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Hashes the certificate bytes with the named MessageDigest algorithm and returns the digest
     * as lowercase hex, two characters per byte, which is 32 characters for MD5. An unknown
     * algorithm name yields the literal "error!".
     */
    public static String getSignatureString(Signature sig, String type) {
        byte[] certBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(certBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing 0x100 forces three hex digits so a leading zero survives. For
                    // example, byte 0x0A gives "10a", and characters 1 to 3 give "0a".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }
}
