/*
 * Fills the terms screen's single text view from a string extra, choosing one of three sources
 * once in onCreate: HTML voucher terms rendered through Html.fromHtml, a fixed plain-text block of
 * app terms, or the extra's own text. Nothing changes the text after creation. A private
 * WebViewClient subclass is also declared that blocks link navigation and rewrites anchor tags
 * once a page has loaded.
 */
package fi.melvono.tfg.screen;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

/**
 * Shows terms text chosen by the "fi.melvono.tfg.tandc.tc" extra: "VOUCHER" gives the HTML voucher
 * terms, "NULL" gives the built-in app terms, and any other non-empty value is shown as given.
 */
public class TandC extends CustomActivity {
	
	/**
	 * Holds the raw extra read in onCreate. It stays null when the starting intent has no such
	 * extra; then none of the branches below set any text, and tandc_text keeps whatever the
	 * layout gives it.
	 */
	private String custom_tandc;
	/**
	 * Fixed label for this screen, in the same form VoucherDetails uses as its log tag.
	 */
	private final String DEBUG_NAME = "[TandC]";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class is set up first, and the layout must be set before the findViewById calls
		// below, which would otherwise find no views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tandc);
	    // The title is the same whichever terms are shown, and the logo icon is made non-clickable
	    // on this screen.
	    setCustomTitle("Terms and Conditions");
	    this.setLogoIconClickable(false);
	    
	    // The key is shared with callers such as VoucherDetails, which passes "VOUCHER". The
	    // reserved words "VOUCHER" and "NULL" are compared case-sensitively, so "voucher" would be
	    // shown as literal text.
	    custom_tandc = this.getIntent().getStringExtra("fi.melvono.tfg.tandc.tc");
	    
	    // Only the "NULL" case, the built-in app terms, hides the message icon; every other value
	    // leaves it unchanged.
	    if((custom_tandc!=null)&&(custom_tandc.equals("NULL"))){
	    	this.showMessageIcon(false);
	    }
	    // Branch order matters: "VOUCHER" is tested before the generic non-empty case, or it would
	    // match that case and show the word itself. Each condition checks for null first, so a
	    // missing extra falls through all three branches without an exception. Traces: null
	    // matches no branch; "" gives compareTo 0, so the second branch is skipped and the third
	    // needs "NULL", leaving the text unset; "Valid once only" is shown verbatim.
	    if((custom_tandc!=null)&&(custom_tandc.equals("VOUCHER")&&(!custom_tandc.equals("NULL")))){
	    	((TextView)findViewById(R.id.tandc_text)).setText(Html.fromHtml(getTerms()));
	    }else if((custom_tandc!=null)&&(custom_tandc.compareTo("")!=0)&&(!custom_tandc.equals("NULL"))){
	    	((TextView)findViewById(R.id.tandc_text)).setText(custom_tandc);
	    }else if((custom_tandc!=null)&&(custom_tandc.equals("NULL"))){
	    	((TextView)findViewById(R.id.tandc_text)).setText("1. This APP is owned and operated by Northwind Trading (Pty) Ltd (NWT), a company registered in the republic of South Africa, with registration number 0000/000000/00, with its head office situate at 1 Example Street, Sampletown. Northwind Trading (Pty) Ltd is a subsidiary of Northwind Holdings Limited.\n2. “User” and “You” means the person accessing and using the Site.\n3. “We”, “us”, “our” means NWT.\n4. These terms and conditions (Terms) govern your use of the NWT Mobile Application (the APP).\n5.	By accessing and using the APP, You acknowledge that you have read and understood, and agree to be bound by the Terms. Should you not agree, then please do not continue with using this APP. We will deem you to have accepted these Terms if you continue to use the Site.\n6. This APP is only available to RSA NWT Account and Rewards card holders.\n7. By using the APP You acknowledge that You will be solely responsible for the safety of your username and password.  We will not accept any liability of any nature whatsoever for any fraud that is committed on your account due to fraudulent access of the APP by a third party.\n8. We will endeavour to protect your personal information, and we undertake to not share your personal information with any 3rd party unless You have given us your permission to do so. We will take all reasonable measures to ensure that your personal information is protected, but we cannot guarantee the absolute security of any information you may exchange with us over the internet.\n9. Information on the APP is obtained from documentation / information submitted by You when: opening an account with NWT, joining our Rewards & More programme, or when You sign up to create an online profile.\n10. It is your responsibility to check that the information we have about You is up to date and correct. If it needs to be amended, then You can do so on the APP, however certain information may only be changed by contacting customer services at 0800 555 0100. Any changes made by You to your information on the APP, will be saved on our systems and applied across NWT, e.g. if you change your postal address, your NWT account will be mailed to the new postal address you have chosen.\n11. You may not access, display, use, download, and/or otherwise copy or distribute any content that is displayed on the APP for any purpose whatsoever without our consent. All intellectual property rights, which includes copyright and trade-marks that are used on the APP are owned by or licensed to us. Unauthorised use and distribution thereof is prohibited and constitutes an offence. We retain all rights in the content of the APP.\n12. These Terms, the standard terms and conditions for credit facilities of Northwind Holdings, and the Rewards terms and conditions (if applicable), represent the entire agreement between us and you.\n13. If you buy products via the APP, we will not be liable for errors that occur during your purchasing of these products.\n14. By using the APP, you agree that we may use your browser history to display products and information relevant to You to ensure that You have a better experience on the APP.\n15. You are responsible for the costs of the data that You use to access the APP.\n16. Payment of Accounts: It is your responsibility to check that payments made to your NWT account/s are properly processed. We will not charge You any fees to pay your account/s via the APP.\n17. Rewards & More Vouchers: Vouchers that have been used or have expired will be displayed for reference purposes only. They cannot at any stage and for any reason whatsoever be re-activated.\n18. These Terms may be updated from time to time without notice to you, and your continued use thereof indicates your acceptance of the updated Terms.\n19. By using the Site or communicating with us by electronic means, You consent and agree that all your and our communications meet the legal requirement of being in writing.\n20. We reserve the right to make any changes to the APP at any time and without notice to You.  You will need to update to a newer version of the APP from time to time.\n21. We reserve the right to terminate this APP at our sole discretion should we deem it necessary.\n22. We retain the right to terminate your access to the APP, and / or to remove or edit content as required and in our sole discretion.\n23. We do not make any warranty or representation as to the accuracy or completeness of the information on the APP, but if you do notice that something is incorrect, please do contact customer service to let us know about it.\n24. Neither NWT, nor our holding company, accepts any liability for any direct or indirect special, consequential or other damage of any kind whatsoever and howsoever arising, from the use of, or the inability to access or use the APP or any functionality thereof, or of any linked information or linked Websites.\n25. These Terms are governed by the laws of the Republic of South Africa, and You consent to the jurisdiction of the Cape of Good Hope High Court in the event of any dispute.\n26. If a competent court finds any of the provisions of these Terms to be invalid or unenforceable, the remainder of these Terms shall continue to apply and be of full force and effect.\n27. Any indulgence or extension of time granted to You will not be construed as a waiver of any of our rights or remedies in these terms or in law.");
	    }
	}
	
	/**
	 * Builds the voucher terms as one HTML string, using <br/> for line breaks and <b> for
	 * emphasis. It reads no state, so the text is the same for every voucher. onCreate passes it
	 * to Html.fromHtml, which turns these tags into styled spans for the TextView.
	 */
	public String getTerms(){
		// Each clause is followed by two <br/> tags to leave a blank line between items; the last
		// clause has none, so no trailing gap appears.
		return "Standard Voucher Terms and Conditions"+ "<br/>"+
	              "<br/>"+
	              "<b>Your voucher:</b>"+ "<br/>"+
	              "<br/>"+
	              "May be used on merchandise according to the original voucher offer."+ "<br/>"+
	              "<br/>"+
	              "It may be valid at one or more NWT (Northwind Holdings) store/s including (Brand One, Brand Two and Brand Three) according to the original voucher offer."+ "<br/>"+
	              "<br/>"+
	              "Can be valid on cash and / or account purchases as indicated."+ "<br/>"+
	              "<br/>"+
	              "<b>Unless specifically stated,</b> it may not be used on sale goods, reduced merchandise, gift cards, cellphones, airtime or navigational equipment"+ "<br/>"+
	              "<br/>"+
	              "Is non-transferrable and may not be exchanged for cash."+ "<br/>"+
	              "<br/>"+
	              "Its saving can only be redeemed once on presentation of this original voucher."+ "<br/>"+
	              "<br/>"+
	              "Only one voucher may be used per purchase. You may not accumulate vouchers or use on multiple purchases."+ "<br/>"+
	              "<br/>"+
	              "A voucher is not refundable for product returns i.e. if you return an item on which a voucher was redeemed, we will not be able to issue you with a new voucher. However, if you want to exchange an item, you may be able to do so at the store manager’s discretion without losing the benefit of the voucher."+ "<br/>"+
	              "<br/>"+
	              "Cannot be used to pay an account."+ "<br/>"+
	              "<br/>"+
	              "The voucher cannot be replaced if it has expired.";
	}
	
	
	/**
	 * WebViewClient that keeps a WebView on its current page. Link taps are swallowed, and once
	 * loading finishes the anchors are rewritten so their targets are no longer followed. As a
	 * non-static inner class, it holds a reference to the enclosing activity.
	 */
	private class DisableLinksWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the app has handled the URL, so no navigation
			// happens and the current page stays; nothing else is done with url.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs a script in the loaded page: a case-insensitive, global regex replaces text
			// from "<a" up to "href=" with an anchor pointing at "#", which moves the original
			// link value into a _url attribute. Assigning innerHTML re-parses the whole body, and
			// this runs after every page finish, including reloads.
			view.loadUrl("javascript:document.body.innerHTML = document.body.innerHTML.replace(/<a.*href=/gi,'<a href=\"#\" _url=');");
		}

	}
	
}
