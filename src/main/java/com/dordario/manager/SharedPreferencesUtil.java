/*
 * A lazily created singleton that stores and reads a video path string and a video sound integer
 * in one shared preferences file. Each setter writes one key and commits. Each getter reads that
 * key back from the same file, opened in multi-process mode, with defaults of an empty string and
 * 0.
 */
package com.dordario.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {


    private String FILE_NAME = "wallplue";//缓存文件名
    private String VIDEO_PATH="video_path";
    private String VIDEO_SOUND="video_sound";
    private static SharedPreferencesUtil sharedPreferencesUtil;
    // 私有化构造函数
    private SharedPreferencesUtil(){}
    //对外返回实例
    public static SharedPreferencesUtil instanseShareUtil(){

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two waiting threads from both constructing it.
        if(sharedPreferencesUtil ==null){
            synchronized (SharedPreferencesUtil.class){
                if(sharedPreferencesUtil ==null){
                    sharedPreferencesUtil =new SharedPreferencesUtil();
                }
            }
        }
        return sharedPreferencesUtil;
    }
	
	
	/*
	* 
	* 缓存视频地址 
	 */
	public void setVideoPath(Context context,String downPath){
    	SharedPreferences pref = context.getSharedPreferences(FILE_NAME,Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(VIDEO_PATH,downPath);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	/*
	* 
	* 获取视频地址
	*/
	public String getVideoPath(Context context){
		SharedPreferences pref = context.getSharedPreferences(FILE_NAME,Context.MODE_MULTI_PROCESS);
		// Returns an empty string when no path has been stored.
		return pref.getString(VIDEO_PATH,"");
	}

	/*
	*
	* 缓存视频音量大小
	*/
	public void setVideoSound(Context poCon,int sound){
		SharedPreferences sp = poCon.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
        edit.putInt(VIDEO_SOUND,sound);
		edit.commit();
	}

	/*
		* 
		* 读取视频音量大小
		 */
	public int getVideoSound(Context poCon){
		SharedPreferences sp = poCon.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
		// Returns 0 when no sound value has been stored.
		return sp.getInt(VIDEO_SOUND,0);
	}
	
	
}
