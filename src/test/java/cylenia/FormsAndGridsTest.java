package cylenia;

import static cylenia.TestSupport.*;
import static org.junit.Assert.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prtech.svarog.SvReader;
import com.prtech.svarog.SvWriter;
import com.prtech.svarog_common.DbDataObject;

import java.util.List;

import org.junit.Test;

public class FormsAndGridsTest {

	private static JsonArray rows(long appId, long measureId, String formCode, String category, String isGroup) throws Exception {
		String json = text(services.getFormData(SESSION, appId, measureId, formCode, category, isGroup));
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("rows");
	}

	private static List<DbDataObject> forms(long appId) throws Exception {
		return new SvReader(SESSION).getObjectsByParentId(appId, 65L, null, 0, 0).getItems();
	}

	@Test
	public void screenFormsOfAnApplicationTypeComeInTheirOrderWithTheirLabels() {
		assertEquals("411,Тип на инвестиција|412,Локација на инвестицијата|413,Податоци за инвестицијата|414,Предмет на инвестиција",
				text(services.getAllScreenFormsForAppType(SESSION, APP_TYPE)));
	}

	@Test
	public void formDataIsFoundByCodeByLinkOrByParent() throws Exception {
		long appId = application("0101990450201");
		saveForm(appId, LINE_ITEMS, "sop2016.m11.line_items", "id", "_empty", "PKID", "", "sop2016.m11.line_items.item", "Трактор");

		JsonArray byCode = rows(appId, LINE_ITEMS, "sop2016.m11.line_items", "1", "N");
		assertEquals(1, byCode.size());
		assertEquals("Трактор", byCode.get(0).getAsJsonObject().get("sop2016.m11.line_items.item").getAsString());
		assertEquals(1, byCode.get(0).getAsJsonObject().get("form.registered_value").getAsLong());
		assertEquals(1, rows(appId, LINE_ITEMS, "x", "1", "Y").size());
		assertEquals(0, rows(appId, TYPE_OF_INVESTMENT, "x", "1", "Y").size());
		assertEquals(404, services.getFormData(SESSION, appId, LINE_ITEMS, "no.such.form", "1", "N").getStatus());
	}

	@Test
	public void basicFarmerDataIsFilledInFromTheFarmerOnFirstRead() throws Exception {
		long appId = application("0101990450202");
		JsonObject row = rows(appId, 0L, "mk.BasicDataFarmerDoc", "1", "N").get(0).getAsJsonObject();
		assertEquals("Ilindenska 12", row.get("mk.ff.basicDataFarmer.address").getAsString());
		assertEquals("Kavadarci", row.get("mk.ff.basicDataFarmer.munic").getAsString());
		assertEquals("070123456", row.get("mk.ff.basicDataFarmer.phone").getAsString());
		rows(appId, 0L, "mk.BasicDataFarmerDoc", "1", "N");
		assertEquals(1, forms(appId).size());
	}

	@Test
	public void savingAFormCreatesThenUpdatesItsEntry() throws Exception {
		long appId = application("0101990450203");
		assertEquals("ok", text(saveForm(appId, INVESTMENT_DATA, "sop2016.m11.investment_data", "id", "_empty", "PKID", "",
				"sop2016.m11.investment_value", "120000", "sop2016.m11.own_funds", "1")));
		DbDataObject saved = forms(appId).get(0);
		assertEquals(120000L, saved.getVal("sop2016.m11.investment_value"));
		assertEquals(true, saved.getVal("sop2016.m11.own_funds"));
		assertEquals(new SvReader(SESSION).getObjectById(423L, 63L, null).getObject_id(), saved.getVal("FORM_TYPE_ID"));

		saveForm(appId, INVESTMENT_DATA, "sop2016.m11.investment_data", "id", saved.getObject_id().toString(), "PKID", "1",
				"sop2016.m11.investment_value", "90000", "sop2016.m11.own_funds", "0");
		assertEquals(1, forms(appId).size());
		assertEquals(90000L, forms(appId).get(0).getVal("sop2016.m11.investment_value"));
		assertEquals(false, forms(appId).get(0).getVal("sop2016.m11.own_funds"));
		assertEquals("VALID", forms(appId).get(0).getStatus());

		DbDataObject other = new DbDataObject();
		ApplicationServices.loadDataFromPopUp(other, form("sop2016.m11.note", "Опис"), "TEXT", "sop2016.m11.note");
		assertEquals("Опис", other.getVal("sop2016.m11.note"));
	}

	@Test
	public void anOtherItemWithoutTextOrAListOnChooseIsNotSaved() throws Exception {
		long appId = application("0101990450204");
		assertEquals("Внесете опис во полето Друго.", text(saveForm(appId, LINE_ITEMS, "sop2016.m11.line_items", "id", "_empty",
				"PKID", "", "sop2016.m11.line_items.item", "Друго", "sop2016.m11.line_items.other", "")));
		assertEquals("Изберете вредност од листата.", text(saveForm(appId, 0L, "mk.BasicDataFarmerDoc", "id", "_empty", "PKID", "",
				"mk.ff.basicDataFarmer.bankName", "0")));
		assertTrue(forms(appId).isEmpty());
	}

	@Test
	public void aSingleValueSavesTheEntrysValue() throws Exception {
		long appId = application("0101990450205");
		saveForm(appId, LINE_ITEMS, "sop2016.m11.line_items", "id", "_empty", "PKID", "", "sop2016.m11.line_items.item", "Трактор");
		String formId = forms(appId).get(0).getObject_id().toString();
		assertEquals(formId, text(services.saveObjectFormSingleValue(null, SESSION, appId, LINE_ITEMS, "sop2016.m11.line_items",
				form("id", formId, "form.registered_value", "0"))));
		assertEquals(0L, forms(appId).get(0).getVal("VALUE"));
	}

	private static String grid(long measureId, long appId, String category) {
		return text(services.getJqGridConfigDoc(SESSION, measureId, 0L, appId, "farmer", "grid", "pager", "true", category, "300", null));
	}

	@Test
	public void theGridShowsTheMeasuresFormsAndNoButtonsOnceSubmitted() throws Exception {
		long appId = application("0101990450206");
		String lineItems = grid(LINE_ITEMS, appId, "1");
		assertTrue(lineItems.contains("\"caption\": \"Ставки\""));
		assertTrue(lineItems.contains("\"name\": \"sop2016.m11.line_items.item\""));
		assertTrue(lineItems.contains("{edit : true,add : true,del : true"));
		assertTrue(lineItems.contains("/saveObjectForm/" + SESSION + "/" + appId + "/" + LINE_ITEMS + "/sop2016.m11.line_items\","));
		String named = text(services.getJqGridConfigDoc(SESSION, LINE_ITEMS, 0L, appId, "farmer", "farmer's-grid", "pager", "true", "1", "300", null));
		assertTrue(named.contains("jQuery('#farmer\\u0027s-grid')"));
		assertTrue(grid(LOCATION, appId, "1").contains("\"KAV\": \"Кавадарци\""));

		String documents = grid(TYPE_OF_INVESTMENT, appId, "2");
		assertTrue(documents.contains("\"caption\": \"Прилози за мерка\""));
		assertTrue(documents.contains("\"name\": \"form.registered_value\""));
		assertEquals("", grid(LOCATION, appId, "2"));

		DbDataObject app = new SvReader(SESSION).getObjectById(appId, SvReader.getTypeIdByName("APPLICATION"), null);
		app.setStatus("SUBMITTED");
		new SvWriter(SESSION).saveObject(app);
		assertFalse(grid(LINE_ITEMS, appId, "1").contains("navGrid"));
	}
}
