/*
 * Wraps one named private SharedPreferences file, chosen at construction, for reading and writing
 * int, boolean and String values by key. Each call reopens the file through the activity's
 * application context. A missing key loads as 0, false or an empty string, and each save commits
 * before returning.
 */
package uk.co.belbemex.bookingapplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ClsStoredValues { 
	private Activity Mi;
	private String PrefName;
	public ClsStoredValues(Activity MyApp,String MyPrefName) {
		Mi = MyApp;
		PrefName = MyPrefName;
	}
    public int LoadIntValue(String Key) { 
        SharedPreferences Storage = Mi.getApplicationContext().getSharedPreferences(PrefName, Context.MODE_PRIVATE); 
        return Storage.getInt(Key, 0); 
    }    
    public String LoadValue(String Key) { 
        SharedPreferences Storage = Mi.getApplicationContext().getSharedPreferences(PrefName, Context.MODE_PRIVATE); 
        return Storage.getString(Key, ""); 
    } 
    public boolean LoadBoolValue(String Key) { 
        SharedPreferences Storage = Mi.getApplicationContext().getSharedPreferences(PrefName, Context.MODE_PRIVATE); 
        return Storage.getBoolean(Key, false); 
    }    
    public void SaveValue(String Key, int Data) {  
        SharedPreferences.Editor ed =  Mi.getApplicationContext().getSharedPreferences(PrefName, Context.MODE_PRIVATE).edit();  
        ed.putInt(Key, Data);
        // commit() writes synchronously on the calling thread, so a load straight after sees the
        // new value; its boolean result is ignored.
        ed.commit();  
    }
    public void SaveValue(String Key, boolean Data) {  
        SharedPreferences.Editor ed =  Mi.getApplicationContext().getSharedPreferences(PrefName, Context.MODE_PRIVATE).edit();  
        ed.putBoolean(Key, Data);
        ed.commit();  
    }
    public void SaveValue(String Key, String Data) {  
        SharedPreferences.Editor ed =  Mi.getApplicationContext().getSharedPreferences(PrefName, Context.MODE_PRIVATE).edit();  
        ed.putString(Key, Data);
        ed.commit();  
    } 
}
