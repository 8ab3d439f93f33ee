/*
 * Drives the service end to end for farmers and their applications. Each test registers a farmer
 * through TestSupport, then reads the stored objects back with SvReader under the seeded session
 * to check what the service wrote. Registration, JSON reads, opening an application, submitting it
 * section by section and deleting a saved form are covered. Answers are checked by their "ok;" or
 * "err;" prefix or by full text. Each test uses its own ID number, because a second registration
 * with a stored number updates that farmer instead of creating one.
 */
package cylenia;

import static cylenia.TestSupport.*;
import static org.junit.Assert.*;

import com.prtech.svarog.SvReader;
import com.prtech.svarog_common.DbDataObject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.junit.Test;

public class FarmersAndApplicationsTest {

	@Test
	public void registeringAFarmerTwiceCreatesThenUpdatesIt() throws Exception {
		assertEquals("ok;Земјоделецот е регистриран.", text(register("0101990450101", "null", "small")));
		DbDataObject farmer = farmer("0101990450101");
		assertEquals("Ilindenska 12", farmer.getVal("FARM_ADDRESS"));
		// DT_BIRTH comes from the ID number alone: 01 is the day, 01 the month and 990 the year
		// 1990, at midnight.
		assertEquals(new DateTime(1990, 1, 1, 0, 0), farmer.getVal("DT_BIRTH"));
		SvReader svReader = new SvReader(SESSION);
		// The registering user must be linked to the new farmer by an EMPOWER link.
		assertTrue(svReader.getObjectsByLinkedId(USER, 57L, "EMPOWER", SvReader.getTypeIdByName("FARMER"), false, null, 0, 0)
				.getItems().stream().anyMatch(empowered -> empowered.getObject_id().equals(farmer.getObject_id())));

		assertEquals("ok;Податоците за земјоделецот се ажурирани.", text(register("0101990450101", "null", "medium")));
		DbDataObject updated = farmer("0101990450101");
		// Same object id: the second registration changed the stored farmer rather than adding
		// another.
		assertEquals(farmer.getObject_id(), updated.getObject_id());
		assertEquals("medium", updated.getVal("FTYPE_SOP"));
		assertNotNull(updated.getVal("IPARD_NO"));
	}

	@Test
	public void registeringWithoutANumberOrWithTwoOfOneLengthFails() throws Exception {
		assertTrue(text(register("null", "null", "small")).startsWith("err;"));
		// Two 13-digit numbers, one in each slot, are refused and leave no farmer behind.
		assertTrue(text(register("0101990450102", "4030990450102", "small")).startsWith("err;"));
		assertNull(farmer("0101990450102"));
	}

	@Test
	public void farmerAndUserReadAsJsonAndAnUnknownSessionIsRefused() throws Exception {
		register("0101990450103", "null", "small");
		Long farmerId = farmer("0101990450103").getObject_id();
		JsonObject json = JsonParser.parseString(text(services.getFarmerJson(SESSION, farmerId))).getAsJsonObject();
		assertEquals("0101990450103", json.get("ID_NO").getAsString());
		JsonObject user = JsonParser.parseString(text(services.getUserJson(SESSION))).getAsJsonObject();
		assertEquals(USER, user.get("object_id").getAsLong());
		// An unknown session gets status 401 rather than an error text.
		assertEquals(401, services.getUserJson("no-such-session").getStatus());
		assertEquals(401, services.getFarmerJson("no-such-session", farmerId).getStatus());
	}

	@Test
	public void anApplicationOpensOncePerTypeAndFarmer() throws Exception {
		long appId = application("0101990450104");
		DbDataObject app = new SvReader(SESSION).getObjectById(appId, SvReader.getTypeIdByName("APPLICATION"), null);
		assertEquals("INPROGRESS", app.getStatus());
		assertEquals(APP_TYPE, app.getVal("APP_TYPE_ID"));
		assertEquals(farmer("0101990450104").getObject_id(), app.getParent_id());
		// A second application of the same type for the same farmer is refused.
		assertTrue(text(services.createIpardApp(SESSION, app.getParent_id(), APP_TYPE, null)).startsWith("err;"));
	}

	@Test
	public void anApplicationIsSubmittedOnceEverySectionIsFilledIn() throws Exception {
		long appId = application("0101990450105");
		String incomplete = text(services.submitApplication(appId, SESSION));
		assertTrue(incomplete.startsWith("err;"));
		assertTrue(incomplete.contains("предмет на инвестиција"));

		// An id of "_empty" with an empty PKID asks saveObjectForm for a new entry under the
		// application. After three of the four sections are filled, the next submission must fail
		// on the LINE_ITEMS section alone.
		saveForm(appId, TYPE_OF_INVESTMENT, "sop2016.m11.investment_type", "id", "_empty", "PKID", "", "sop2016.m11.investment_info_sector", "Сектор сточарство");
		saveForm(appId, LOCATION, "sop2016.m11.investment_location", "id", "_empty", "PKID", "", "sop2016.m11.ff2.populated_area", "KAV");
		saveForm(appId, INVESTMENT_DATA, "sop2016.m11.investment_data", "id", "_empty", "PKID", "", "sop2016.m11.investment_value", "120000");
		String oneMissing = text(services.submitApplication(appId, SESSION));
		assertEquals("err;Информациите внесени во предмет на инвестиција не се комплетни. ", oneMissing);

		saveForm(appId, LINE_ITEMS, "sop2016.m11.line_items", "id", "_empty", "PKID", "", "sop2016.m11.line_items.item", "Трактор");
		assertEquals("ok;Барањето е поднесено.", text(services.submitApplication(appId, SESSION)));
		DbDataObject app = new SvReader(SESSION).getObjectById(appId, SvReader.getTypeIdByName("APPLICATION"), null);
		assertEquals("SUBMITTED", app.getStatus());
		assertTrue(app.getVal("SUBMIT_DATE") instanceof DateTime);
		// A submitted application cannot be submitted again.
		assertEquals("err;Барањето е веќе поднесено.", text(services.submitApplication(appId, SESSION)));
	}

	@Test
	public void deletingAnObjectRemovesItFromTheStore() throws Exception {
		long appId = application("0101990450106");
		saveForm(appId, LINE_ITEMS, "sop2016.m11.line_items", "id", "_empty", "PKID", "", "sop2016.m11.line_items.item", "Трактор");
		SvReader svReader = new SvReader(SESSION);
		// Forms saved for an application are its children of type 65, and the one line item saved
		// above is the only one.
		Long formId = svReader.getObjectsByParentId(appId, 65L, null, 0, 0).getItems().get(0).getObject_id();
		Response deleted = services.deleteObject(null, SESSION, 65L, form("id", formId.toString()));
		assertEquals("success", text(deleted));
		// After deleteObject the id no longer resolves to an object.
		assertNull(svReader.getObjectById(formId, 65L, null));
	}
}
