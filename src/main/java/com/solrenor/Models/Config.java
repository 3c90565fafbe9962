/*
 * Holds remote endpoint addresses as static fields and builds the startup address from app
 * resources, choosing its path and extension by a boolean resource flag.
 */
package com.solrenor.Models;

import android.content.Context;

import com.solrenor.R;

public class Config {

    /**
     * These fields are public, static and not final, so any code can reassign them at runtime;
     * only VERIFY_HCP is fixed.
     */
    public  static  String REVISION_URL="https://service.example/plydata.php";
    public  static  String MY_GROUP_URL="https://service.example/mygroup.php";
    public  static  String FIRETOKEN_URL="https://service.example/firetoken.php";
    public  static  String REVISION_AR_URL="https://service.example/json_ar.php";
    public  static  String IDX_TO_HCP_URL="https://service.example/idx2hcp.php";// para obtener el hcp desde el index
    public static String LOGIN_PID = "https://shop.example/pid/login-pid.php";
    public static String MY_COURSES = "https://service.example/mycourses.php";
    public static String MY_COUNTRY = "https://service.example/mypaises.php";
    public static String ADD_MY_COURSES = "https://service.example/mycourses_add.php";
    public static String COUNTRIES_TO_ADD_TEE = "https://service.example/mydataconn.php";
    public static final String VERIFY_HCP = "https://service.example/myverifyhcp.php";



    public String getUrl(Context context){
       if(context.getResources().getBoolean(R.bool.original_ui)){
           return "https://shop.example/appx/"+context.getString(R.string.app_code)+".php";
        }else{
           return "https://shop.example/appini/v5/"+context.getString(R.string.app_code)+".json";
        }
    }

    /**
     * Reads LOGIN_PID at call time, so any reassignment of that field is returned.
     */
    public String getSignInUrl() {
        return LOGIN_PID;
    }
    public String getResetMyPasswordUrl(){
        return "https://account.example/register/reset?or=app";
    }
}
