/*
 * Entry screen showing the main layout; chat starts WebChatActivity with the customer and host IM
 * numbers passed as extras under the imcc-cust-im-number and imcc-host-im-number keys.
 */
package com.welvivik.contactActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);        
    }
    
    public void chat(View v){
	    Intent it = new Intent(MainActivity.this,WebChatActivity.class);
	    it.putExtra("imcc-cust-im-number", "YOUR_CUST_IM_NUMBER");
	    it.putExtra("imcc-host-im-number", "YOUR_HOST_IM_NUMBER");
	    startActivity(it);    	    	
    }
}
