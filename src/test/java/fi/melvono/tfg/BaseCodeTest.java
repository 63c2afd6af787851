/*
 * Robolectric tests of code no screen reaches: the database helper, the SAX parser's record
 * extraction and the masking password transformation. Before each test, the shared database is
 * opened through VariableManager. rows counts a table by selecting everything in it. The XML tests
 * go through parse, which asks SAXParser for the item records with content elements named as raw
 * tags.
 */
package fi.melvono.tfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import fi.melvono.tfg.custom.base.CustomPasswordCharacterMethod;
import fi.melvono.tfg.database.DataHelper;
import fi.melvono.tfg.datatypes.Store;
import fi.melvono.tfg.xml.SAXParser;

/** The database, the XML parser and the password mask, which no screen test reaches. */
@RunWith(RobolectricTestRunner.class)
public class BaseCodeTest {

    /**
     * Runs before every test, so VariableManager.database is set and open for the database tests.
     */
    @Before
    public void openDatabase() {
        VariableManager.initDatabase(MyApplication.getAppContext());
        VariableManager.database.open();
    }

    /**
     * Selects with every other argument null and counts the rows returned; a table holding two
     * records gives 2.
     */
    private static int rows(String table) throws Exception {
        return VariableManager.database.select(false, table, null, null, null, null, null, null, null).size();
    }

    // database

    @Test
    public void storeKeepsItsLogoAndNoJoinedColumns() throws Exception {
        Store store = new Store("3", "20310", "@Home", "GAUTENG", "Sandton", "11", "7831000", "BRANCH",
                "Sandton City", "83 Rivonia Rd", "Johannesburg", "2196", -26.108, 28.052);
        // Saving twice with a changed logo checks that the second save reaches the row later read
        // back by row_id, so the first values do not survive.
        store.saveToDB(false);
        store.logo = "MARKHAM";
        store.saveToDB(false);
        ArrayList<Store> read = Store.retrieveFromDB(Store.TABLE, null, Store.COLUMN_ID + "=" + store.row_id, null, null, true, true);
        assertEquals("MARKHAM", read.get(0).logo);
        // Even when read with both true flags, joined_fields must be empty; its text becomes the
        // failure message.
        assertTrue(read.get(0).joined_fields.toString(), read.get(0).joined_fields.isEmpty());
    }

    @Test
    public void upgradeRecreatesEveryTable() throws Exception {
        DataHelper database = VariableManager.database;
        // Calls the open helper's upgrade directly, from version 1 to 2, on the open database;
        // afterwards store holds two rows and message none.
        database.openHelper.onUpgrade(database.db, 1, 2);
        assertEquals(2, rows(Store.TABLE));
        assertEquals(0, rows("message"));
    }

    @Test
    public void testDataFillsTopicsAndQuestions() throws Exception {
        DataHelper database = VariableManager.database;
        // Inserts the test data into the open database and expects 4 topics and 12 questions.
        database.openHelper.insertTestData(database.db);
        assertEquals(4, rows("topic"));
        assertEquals(12, rows("question"));
    }

    // XML parser

    private static Vector<Hashtable<String, String>> parse(String xml) {
        // The value under "result" is cast to a Vector of string tables, hence the unchecked cast;
        // the tests below expect content elements to come back as raw markup.
        @SuppressWarnings("unchecked")
        Vector<Hashtable<String, String>> result = (Vector<Hashtable<String, String>>)
                SAXParser.parseXML(xml, "item", new ArrayList<String>(Arrays.asList("content"))).get("result");
        return result;
    }

    @Test
    public void parsedRecordsKeepTheirRawContent() {
        Vector<Hashtable<String, String>> items = parse("<list><item><name>Acme</name><content>Hello <b>World</b>!</content></item>"
                + "<item><name>Fernlea</name><content>Plain text</content></item></list>");
        assertEquals(2, items.size());
        assertEquals("Acme", items.get(0).get("name"));
        // The content value keeps its own tags and the nested b element, not only the text.
        assertEquals("<content>Hello <b>World</b>!</content>", items.get(0).get("content"));
        assertEquals("<content>Plain text</content>", items.get(1).get("content"));
    }

    @Test
    public void rawContentOutsideRecordsLeavesTheRecords() {
        // A content element outside any item must neither become a record nor end the parse, so
        // the one item still comes back.
        Vector<Hashtable<String, String>> items = parse("<list><content>Note</content><item><name>Acme</name></item></list>");
        assertEquals(1, items.size());
        assertEquals("Acme", items.get(0).get("name"));
    }

    @Test
    public void failedParseGivesNoRecords() {
        // A well-formed document gives one record. Null input and a document missing its closing
        // list tag both give an empty result, not null.
        assertEquals(1, parse("<list><item><name>Acme</name></item></list>").size());
        assertEquals(0, parse(null).size());
        assertEquals(0, parse("<list><item><name>Acme</name></item>").size());
    }

    // password field

    @Test
    public void passwordFieldShowsOnlyTheMask() {
        EditText field = new EditText(MyApplication.getAppContext());
        field.setTransformationMethod(new CustomPasswordCharacterMethod('*'));
        field.setText("Secret123");
        // getLayout returns a Layout only after the field is measured and laid out; its text is
        // what is drawn after the transformation.
        field.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        field.layout(0, 0, 400, field.getMeasuredHeight());
        CharSequence shown = field.getLayout().getText();
        // Secret123 has nine characters, so all nine shown must be the mask character.
        assertEquals("*********", shown.subSequence(0, 9).toString());
    }
}
