/*
 * Static helpers used across the app: they test strings for numbers, blank text or the literal
 * word null, look up a map key by its value, AES-encrypt text to Base64, make a random upper-case
 * token, show a toast with a chosen text size, read stored JSON text from files, and check runtime
 * permissions. The only shared data is the fixed key array that encrypt reads. The parsing,
 * lookup, encryption, token and file methods catch their own exceptions and report failure as
 * false, null or "NA", so callers must check for those values.
 */
package com.org.ep.serviceplusapp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utility {

    /**
     * True only when Integer.parseInt accepts the text. "42" and "-7" give true, while null, "", "
     * 5", "4.2" and "3000000000" (beyond int range) give false.
     */
    public static boolean isInt(String text){
        boolean result=false;
        try{
            Integer.parseInt(text);
            result=true;
        }catch (NumberFormatException e){
            result=false;
        }catch (NullPointerException e){
            result=false;
        }

        return result;
    }
    /**
     * Null, empty or whitespace-only text, and the word null in any case after trimming, count as
     * empty. So "  NULL " gives false and "0" gives true.
     */
    public static boolean isNotEmpty(String text){
        boolean result=false;
        if(text!=null){
            try{
                if(text.trim().equals("") || text.trim().equalsIgnoreCase("null")){
                    result=false;
                }
                else{
                    result=true;
                }
            }catch (Exception e){
                result=false;
            }
        }
        return result;
    }

    /**
     * These 16 bytes make an AES-128 key through SecretKeySpec and are used as they stand. Text
     * encrypted before a change to them needs the old bytes to decrypt.
     */
    private static byte []key = {'R','E','P','L','A','C','E','_','W','I','T','H','_','K','E','Y'};

    /**
     * PKCS5 padding fills whole 16-byte blocks. A 5-byte input becomes 16 cipher bytes and 24
     * Base64 characters, and a 16-byte input becomes 32 bytes. Null input or any cipher failure is
     * logged and gives null.
     */
    public static String encrypt(String data) {
        String returnVal=null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            Key aesKey = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT wraps long output and ends it with a newline, and that newline stays
            // in the returned string.
            String encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
            returnVal= encryptedString;
        } catch (Exception e) {
            Log.e("Error while encrypting", e.toString());
            returnVal=null;
        }
        return returnVal;

    }


    /**
     * Only the exact lower-case word null after trimming counts here. "null " gives false, "NULL"
     * and "" give true, and a null reference gives false.
     */
    public static boolean isNotNull(String text){
        boolean result=false;
        if(text!=null){
            try{
                if(text.trim().equals("null")){
                    result=false;
                }
                else{
                    result=true;
                }
            }catch (Exception e){
                result=false;
            }
        }
        return result;
    }
    /**
     * Returns the key of the first entry whose value equals the given value ignoring case, so
     * {"01"="A"} with "a" gives "01". HashMap order is unspecified, so the key returned for a
     * value held by several keys is not fixed. No match, a null search value, a null map, or a
     * null entry value met before a match all give null.
     */
    public static String getDataName(HashMap<String,String> hashMap,String value){
        String result=null;
        try
        {
            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();

            Map.Entry<String, String> entry;
            String k,v;

            while(iterator.hasNext()) {
                entry = iterator.next();

                k=entry.getKey();
                v=entry.getValue();

                if(v.equalsIgnoreCase(value)) {
                    result=k;
                    break;
                }
            }
        }catch (Exception e){}
        return result;
    }
    /**
     * Uses a RandomString made with length 32, a SecureRandom source and the symbol set below,
     * then upper-cases its output. Lower-case symbols therefore fold onto capitals, so "a" becomes
     * "A". Any exception gives "NA".
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getRandomToken() {
       String token="NA";
       try {
            token = UUID.randomUUID().toString();
            String symbols = "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx";
            RandomString random_Token = new RandomString(32, new SecureRandom(), symbols);
            token = random_Token.nextString();
            token=token.toUpperCase();
        }catch(Exception e){token="NA";}
        return token;
    }


    /**
     * Sets the text size of the toast's standard message view in scaled pixels before the toast is
     * shown.
     */
    public static void toastMessage(Context context,String message,int time,int fontSize) {

        Toast toast = Toast.makeText(context,message, Toast.LENGTH_LONG);
        TextView v = toast.getView().findViewById(android.R.id.message);
        v.setTextSize(fontSize);
        toast.show();
    }

    /**
     * readLine drops line ends, so lines are joined with no separator: "{\n}" gives "{}". An empty
     * file gives "". A missing or unreadable file prints its stack trace and gives null.
     */
    public static String getSavedJsonInFile(String filename,String dirPath){
        try{
            File fl= new File(dirPath,filename);
            BufferedReader reader = new BufferedReader(
                    new FileReader(fl));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder("");
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }catch(FileNotFoundException fnfe){
            fnfe.printStackTrace();
        }catch(IOException ioe){

            ioe.printStackTrace();
        }catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }
    public static String getSavedApplFormViewJsonFromFile(String filename) {
        try{
            // Reads the same way as getSavedJsonInFile, but always from the ServicePlus_JS folder
            // in the app's internal files directory.
            String dirPath=MyApplication.getInstance().getFilesDir() + File.separator + "ServicePlus_JS" + File.separator;
            File fl= new File(dirPath,filename);
            BufferedReader reader = new BufferedReader(
                    new FileReader(fl));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder("");
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }catch(FileNotFoundException fnfe){
            fnfe.printStackTrace();
        }catch(IOException ioe){

            ioe.printStackTrace();
        }catch(Exception e){

            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when phone state, storage write and camera are all granted. Each state is logged
     * at error level first.
     */
    public static boolean checkMobilePermission(Context context){
        int result1= ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE);
        int result2= ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3= ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
        Log.e("result1:",String.valueOf((result1== PackageManager.PERMISSION_GRANTED)));
        Log.e("result2:",String.valueOf((result2== PackageManager.PERMISSION_GRANTED)));
        Log.e("result3:",String.valueOf((result3== PackageManager.PERMISSION_GRANTED)));
        if ((result1==PackageManager.PERMISSION_GRANTED &&
                result2==PackageManager.PERMISSION_GRANTED && result3==PackageManager.PERMISSION_GRANTED) ){
            return true;
        } else {
            return false;
        }
    }
    public static boolean checkPhoneStatePermission(Context context){
        boolean result=false;
        int result1= ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE);
        result= result1== PackageManager.PERMISSION_GRANTED;
        return result;
    }
    /**
     * Storage write and camera must both be granted. checkAllPermission runs the same two checks.
     */
    public static boolean checkExternalPermission(Context context){
        boolean result=false;
        int result1= ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2= ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
        if (result1== PackageManager.PERMISSION_GRANTED && result2==PackageManager.PERMISSION_GRANTED){
            result= true;
        }
        return result;
    }
    public static boolean checkAllPermission(Context context){
        boolean result=false;
        int result1= ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2= ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
        if (result1== PackageManager.PERMISSION_GRANTED && result2==PackageManager.PERMISSION_GRANTED){
            result= true;
        }
        return result;
    }
    public static boolean checkCameraPermission(Context context){
        boolean result=false;
        int result3= ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
        if (result3==PackageManager.PERMISSION_GRANTED ){
            result= true;
        }
        return result;
    }
}
