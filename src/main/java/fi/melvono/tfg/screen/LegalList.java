/*
 * Lists the legal documents and opens LegalDetails for the one chosen. Only the terms button is
 * handled, and it passes item 1, the only value LegalDetails fills in.
 */
package fi.melvono.tfg.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class LegalList extends CustomActivity {

	private static final String DEBUG_NAME = "[LegalList]";

    /**
     * Kept as the Intent context for the click handler.
     */
    private CustomActivity current_activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.legal_list);
        setCustomTitle("Legal");
        setTitleBarTheme("grey");
        
        current_activity = this;
    }
	
	/**
	 * Ids not listed in the switch fall through and are ignored.
	 */
	public void legalListClickHandler(View v) {
		switch (v.getId()) {
			case R.id.legal_list_button_terms: 
                Intent new_intent = new Intent(current_activity,LegalDetails.class);
                new_intent.putExtra("fi.melvono.tfg.screen.legal_detail.item", 1);
                startActivity(new_intent);
                break;  

		}

	}
    
    
}
