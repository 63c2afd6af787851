/*
 * Displays one legal document chosen by an integer extra. Only item 1, the terms and conditions,
 * has content, and both the title and the body come from fixed text.
 */
package fi.melvono.tfg.screen;

import android.os.Bundle;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class LegalDetails extends CustomActivity {
	
	private final String DEBUG_NAME = "[LegalDetails]";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.legal_detail);
        setTitleBarTheme("grey");
        setCustomTitle("Legal");
        
        // -1 is the fallback when the extra is absent, and it matches no item.
        int item = getIntent().getIntExtra("fi.melvono.tfg.screen.legal_detail.item", -1);
        String title = "";
        String text = "";
        // Any value other than 1 leaves title and text empty, so the screen shows blank views
        // rather than failing.
        if (item == 1) {
        	title = getResources().getString(R.string.terms_and_conditions);
        	
        	// The numbered clauses are joined into one string with a newline after each, so the
        	// TextView shows each clause as its own paragraph.
        	text = "1. " +
        			"This APP is owned and operated by Sample Stores Holdings (Pty) Ltd (SSH), a company registered in the republic of South Africa, with registration number 0000/000000/00, with its head office situate at 1 Example Road, Exampletown. Sample Stores Holdings (Pty) Ltd is a subsidiary of Sample Stores Parent Limited.\n" +
        			"2. " +
        			"“User” and “You” means the person accessing and using the Site.\n" +
        			"3. " +
        			"“We”, “us”, “our” means SSH.\n" +
        			"4. " +
        			"These terms and conditions (Terms) govern your use of the SSH Mobile Application (the APP).\n" +
        			"5.	" +
        			"By accessing and using the APP, You acknowledge that you have read and understood, and agree to be bound by the Terms. Should you not agree, then please do not continue with using this APP. We will deem you to have accepted these Terms if you continue to use the Site.\n" +
        			"6. " +
        			"This APP is only available to RSA SSH Account and Rewards card holders.\n" +
        			"7. " +
        			"By using the APP You acknowledge that You will be solely responsible for the safety of your username and password.  We will not accept any liability of any nature whatsoever for any fraud that is committed on your account due to fraudulent access of the APP by a third party.\n" +
        			"8. " +
        			"We will endeavour to protect your personal information, and we undertake to not share your personal information with any 3rd party unless You have given us your permission to do so. We will take all reasonable measures to ensure that your personal information is protected, but we cannot guarantee the absolute security of any information you may exchange with us over the internet.\n" +
        			"9. " +
        			"Information on the APP is obtained from documentation / information submitted by You when: opening an account with SSH, joining our Rewards & More programme, or when You sign up to create an online profile.\n" +
        			"10. " +
        			"It is your responsibility to check that the information we have about You is up to date and correct. If it needs to be amended, then You can do so on the APP, however certain information may only be changed by contacting customer services at 0800 000 000. Any changes made by You to your information on the APP, will be saved on our systems and applied across SSH, e.g. if you change your postal address, your SSH account will be mailed to the new postal address you have chosen.\n" +
        			"11. " +
        			"You may not access, display, use, download, and/or otherwise copy or distribute any content that is displayed on the APP for any purpose whatsoever without our consent. All intellectual property rights, which includes copyright and trade-marks that are used on the APP are owned by or licensed to us. Unauthorised use and distribution thereof is prohibited and constitutes an offence. We retain all rights in the content of the APP.\n" +
        			"12. " +
        			"These Terms, the standard terms and conditions for credit facilities of Sample Stores Parent, and the Rewards terms and conditions (if applicable), represent the entire agreement between us and you.\n" +
        			"13. " +
        			"If you buy products via the APP, we will not be liable for errors that occur during your purchasing of these products.\n" +
        			"14. " +
        			"By using the APP, you agree that we may use your browser history to display products and information relevant to You to ensure that You have a better experience on the APP.\n" +
        			"15. " +
        			"You are responsible for the costs of the data that You use to access the APP.\n" +
        			"16. " +
        			"Payment of Accounts: It is your responsibility to check that payments made to your SSH account/s are properly processed. We will not charge You any fees to pay your account/s via the APP.\n" +
        			"17. " +
        			"Rewards & More Vouchers: Vouchers that have been used or have expired will be displayed for reference purposes only. They cannot at any stage and for any reason whatsoever be re-activated.\n" +
        			"18. " +
        			"These Terms may be updated from time to time without notice to you, and your continued use thereof indicates your acceptance of the updated Terms.\n" +
        			"19. " +
        			"By using the Site or communicating with us by electronic means, You consent and agree that all your and our communications meet the legal requirement of being in writing.\n" +
        			"20. " +
        			"We reserve the right to make any changes to the APP at any time and without notice to You.  You will need to update to a newer version of the APP from time to time.\n" +
        			"21. " +
        			"We reserve the right to terminate this APP at our sole discretion should we deem it necessary.\n" +
        			"22. " +
        			"We retain the right to terminate your access to the APP, and / or to remove or edit content as required and in our sole discretion.\n" +
        			"23. " +
        			"We do not make any warranty or representation as to the accuracy or completeness of the information on the APP, but if you do notice that something is incorrect, please do contact customer service to let us know about it.\n" +
        			"24. " +
        			"Neither SSH, nor our holding company, accepts any liability for any direct or indirect special, consequential or other damage of any kind whatsoever and howsoever arising, from the use of, or the inability to access or use the APP or any functionality thereof, or of any linked information or linked Websites.\n" +
        			"25. " +
        			"These Terms are governed by the laws of the Republic of South Africa, and You consent to the jurisdiction of the Cape of Good Hope High Court in the event of any dispute.\n" +
        			"26. " +
        			"If a competent court finds any of the provisions of these Terms to be invalid or unenforceable, the remainder of these Terms shall continue to apply and be of full force and effect.\n" +
        			"27. " +
        			"Any indulgence or extension of time granted to You will not be construed as a waiver of any of our rights or remedies in these terms or in law.";      	
        }
        
        // Both views are set whichever branch ran, so the empty-string case still clears them.
        TextView title_text = (TextView) findViewById(R.id.legal_details_title);
        title_text.setText(title);
        TextView view = (TextView) findViewById(R.id.legal_details_text);
        view.setText(text);
    }
}
