/*
 * Calls the program's public helpers directly rather than through the web service. Writer installs
 * definitions and imports farmers and suppliers, Reader looks objects up, Checker tests
 * applications, and static ApplicationServices methods compute dates and reports. Tests build
 * objects with save, count matches with find, and compare results with ids and label codes from
 * the seed, such as application type 401 and form type 426. Installing or importing the same thing
 * twice must update or skip it, leaving exactly one stored object. Each test uses its own codes
 * and ID numbers, because stored objects outlive a single test.
 */
package cylenia;

import static cylenia.TestSupport.*;
import static org.junit.Assert.*;

import com.prtech.svarog.I18n;
import com.prtech.svarog.SvLink;
import com.prtech.svarog.SvReader;
import com.prtech.svarog.SvWriter;
import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;

public class PublicCallsTest {

	/**
	 * One Writer and one Reader per test instance; every call below is handed the SvReader or
	 * SvWriter it should use.
	 */
	private final Writer writer = new Writer();
	private final Reader reader = new Reader();

	/**
	 * Returns all objects of the named type whose field equals the value. Tests use its size to
	 * prove that a repeated install or import left one object, not two.
	 */
	private static DbDataArray find(String typeName, String field, Object value) throws Exception {
		return new SvReader(SESSION).getObjects(new DbSearchCriterion(field, DbCompareOperand.EQUAL, value), SvReader.getTypeIdByName(typeName), null, 0, 0);
	}

	/**
	 * Builds and saves an object of the named type. keysAndValues alternate field name and value,
	 * so an odd count throws on the last name. A null status ends up VALID in the store. Callers
	 * read getObject_id from the returned object, so they rely on saveObject setting the new id on
	 * the object it was given.
	 */
	private static DbDataObject save(String typeName, Long parentId, String status, Object... keysAndValues) throws Exception {
		DbDataObject dbo = new DbDataObject();
		dbo.setObject_type(SvReader.getTypeIdByName(typeName));
		dbo.setParent_id(parentId);
		dbo.setStatus(status);
		for (int i = 0; i < keysAndValues.length; i += 2)
			dbo.setVal((String) keysAndValues[i], keysAndValues[i + 1]);
		new SvWriter(SESSION).saveObject(dbo);
		return dbo;
	}

	@Test
	public void installingFormDefinitionsAddsEachOnceAndLinksThem() throws Exception {
		SvWriter svWriter = new SvWriter(SESSION);
		SvReader svReader = new SvReader(svWriter);
		// Parent 0 and no status give a top-level application type known only by its label code.
		DbDataObject appType = save("APPLICATION_TYPE", 0L, null, "LABEL_CODE", "app_type.install");
		// Created twice on purpose: the second call must find the screen form by its code
		// section9_1 and add nothing.
		for (int i = 0; i < 2; i++)
			writer.createScreenForm(appType.getObject_id(), true, null, "1", "9_1", "Опрема", 0.0, null, null, null, null, null, 1, "section9_1",
					"Опрема за фарма", "mk_MK", 203L, new SvLink(svWriter), svReader, svWriter);
		Long screenFormId = reader.getScreenForm("section9_1", svReader).getObject_id();
		// getAllScreenFormsForAppType answers "id,label" for each screen form, joined by "|" when
		// there are several; here there is just one.
		assertEquals(screenFormId + ",Опрема за фарма", text(services.getAllScreenFormsForAppType(SESSION, appType.getObject_id())));
		// The repeated call must not add a second LINK_SUPPORT_TYPE_WITH_APP_TYPE link.
		assertEquals(1, svReader.getObjectsByLinkedId(screenFormId, 73L, "LINK_SUPPORT_TYPE_WITH_APP_TYPE", 72L, false, null, 0, 0).getItems().size());

		// Each pass creates a standard form and a yes/no document. The second pass must find both
		// by label code and create neither.
		for (int i = 0; i < 2; i++) {
			writer.createStandardForm(screenFormId, "install.equipment", "1", "Опрема", "mk_MK", true, false, true, 1, svWriter);
			writer.createYNdocument(screenFormId, "install.ynd.offer", "2", "Понуда", "mk_MK", svWriter);
		}
		assertEquals(1, find("FORM_TYPE", "LABEL_CODE", "install.equipment").getItems().size());
		assertEquals(1, find("FORM_TYPE", "LABEL_CODE", "install.ynd.offer").getItems().size());
		DbDataObject formType = reader.getFormType("install.equipment", svReader);
		assertEquals(screenFormId, formType.getParent_id());
		assertEquals(screenFormId, reader.getFormType("install.ynd.offer", svReader).getParent_id());
		// The label text passed to createStandardForm becomes the text of its code.
		assertEquals("Опрема", I18n.getText("install.equipment"));

		// An NVARCHAR field with a label gets code list 601 and a FORM_FIELD_LINK from its form
		// type.
		writer.createFormField(svWriter, "install.equipment.place", "NVARCHAR", "Населени места", false, "install.equipment", 1L, null);
		DbDataObject field = reader.getFormFieldType("install.equipment.place", svReader);
		assertEquals(601L, field.getVal("CODE_LIST_ID"));
		assertEquals(field.getObject_id(), svReader.getObjectsByLinkedId(formType.getObject_id(), 63L, "FORM_FIELD_LINK", 64L, false, null, 0, 0)
				.getItems().get(0).getObject_id());
		// With no type and no label, the field is still created.
		writer.createFormField(svWriter, "install.equipment.note", null, null, true, "install.equipment", 2L, null);
		assertNotNull(reader.getFormFieldType("install.equipment.note", svReader));
		// A field whose form type code does not exist is not created.
		writer.createFormField(svWriter, "install.orphan.place", "NVARCHAR", null, true, "no.such.form", 1L, null);
		assertNull(reader.getFormFieldType("install.orphan.place", svReader));

		// Links the new form type to the section3_1 screen form. Reading FORM_TYPE_PARENT links
		// from LOCATION in reverse must then give this form type first, so LOCATION is that screen
		// form.
		writer.linkObjects(formType, reader.getScreenForm("section3_1", svReader), "FORM_TYPE_PARENT", "install", svWriter);
		assertEquals(formType.getObject_id(), svReader.getObjectsByLinkedId(LOCATION, 73L, "FORM_TYPE_PARENT", 63L, true, null, 0, 0)
				.getItems().get(0).getObject_id());
	}

	@Test
	public void aLabelIsCreatedThenItsTextChanged() throws Exception {
		SvWriter svWriter = new SvWriter(SESSION);
		// A second createLabel for the same code and locale replaces the text instead of adding a
		// label.
		writer.createLabel("install.label", "Прв текст", "mk_MK", svWriter);
		writer.createLabel("install.label", "Втор текст", "mk_MK", svWriter);
		assertEquals("Втор текст", I18n.getText("install.label"));
		// getText returns the short text and getLongText the long description.
		writer.createLabelWithShortAndLongDescr("install.long", "Кратко", "Долг опис", "mk_MK", svWriter);
		assertEquals("Кратко", I18n.getText("install.long"));
		assertEquals("Долг опис", I18n.getLongText("install.long"));
		writer.createLabelWithShortAndLongDescr("install.long", "Ново", "Долг опис", "mk_MK", svWriter);
		assertEquals("Ново", I18n.getText("install.long"));
		// After two calls there is still one LABELS object.
		assertEquals(1, find("LABELS", "LABEL_CODE", "install.long").getItems().size());
	}

	@Test
	public void importingAFarmerByItsIpardCodeCreatesThenUpdatesIt() throws Exception {
		SvWriter svWriter = new SvWriter(SESSION);
		// The sixth and seventh arguments land in TAX_NO and ID_NO.
		writer.importCustomFarmer("IPARD-0301", "Агро ДООЕЛ", null, "правно", "large", "4030990450301", "0101990450301", "Маршал Тито 5",
				"Kavadarci", "Vardar", null, svWriter);
		DbDataObject farmer = reader.getIpardApplicant("IPARD-0301", new SvReader(SESSION));
		// FTYPE is expected to be "G" for these arguments.
		assertEquals("G", farmer.getVal("FTYPE"));
		assertEquals("0101990450301", farmer.getVal("ID_NO"));
		assertEquals("4030990450301", farmer.getVal("TAX_NO"));
		assertEquals("Маршал Тито 5", farmer.getVal("FARM_ADDRESS"));

		// Same IPARD code, so the farmer found by it is updated in place.
		writer.importCustomFarmer("IPARD-0301", "Агро Плус ДООЕЛ", null, "правно", "large", "4030990450301", "0101990450301", "Маршал Тито 7",
				"Kavadarci", "Vardar", null, svWriter);
		assertEquals(1, find("FARMER", "IPARD_NO", "IPARD-0301").getItems().size());
		DbDataObject updated = reader.getIpardApplicant("IPARD-0301", new SvReader(SESSION));
		assertEquals("Агро Плус ДООЕЛ", updated.getVal("FULL_NAME"));
		assertEquals("Маршал Тито 7", updated.getVal("FARM_ADDRESS"));

		// With the seventh argument empty, ID_NO comes from the sixth: here 0101990450302, whereas
		// the first import's sixth argument went to TAX_NO.
		writer.importCustomFarmer("IPARD-0302", "Петар Петров", null, "ФИЗИЧКО", "small", "0101990450302", "", null, null, null, null, svWriter);
		assertEquals("0101990450302", reader.getIpardApplicant("IPARD-0302", new SvReader(SESSION)).getVal("ID_NO"));
	}

	@Test
	public void importingASupplierAgainUpdatesIt() throws Exception {
		SvWriter svWriter = new SvWriter(SESSION);
		// Suppliers are matched by name, so the second import only changes TAX_NO from the ...0001
		// number to the ...0002 one.
		writer.importSupplier("Агромеханика", "АМ", "4030000000001", "0000001", svWriter);
		writer.importSupplier("Агромеханика", "АМ", "4030000000002", "0000001", svWriter);
		DbDataArray suppliers = find("SUPPLIERS", "NAME", "Агромеханика");
		assertEquals(1, suppliers.getItems().size());
		assertEquals("4030000000002", suppliers.getItems().get(0).getVal("TAX_NO"));
		assertEquals(suppliers.getItems().get(0).getObject_id(), reader.getSupplier("Агромеханика", new SvReader(SESSION)).getObject_id());
	}

	@Test
	public void lookUpsFindTheSeededObjectsAndNothingElse() throws Exception {
		SvReader svReader = new SvReader(SESSION);
		// The numbers are ids of seeded objects. A failed look-up here throws on getObject_id
		// instead of failing the assertion.
		assertEquals(APP_TYPE, (long) reader.getAppType("app_type.ipard2016.m1", svReader).getObject_id());
		assertEquals(LOCATION, (long) reader.getSupportType("supp_type.2016.3_1", svReader).getObject_id());
		assertEquals(LINE_ITEMS, (long) reader.getScreenForm("section5_1", svReader).getObject_id());
		assertEquals(424L, (long) reader.getFormType("sop2016.m11.line_items", svReader).getObject_id());
		assertEquals(435L, (long) reader.getFormFieldType("sop2016.m11.line_items.item", svReader).getObject_id());
		assertEquals("Тип на инвестиција", reader.getLabel("section2_11", "mk_MK", svReader).getVal("LABEL_TEXT"));
		// searchForObject gives the object and searchForObjectId just its id: here the seeded form
		// type 426 of mk.BasicDataFarmerDoc.
		assertEquals(426L, (long) reader.searchForObject(63L, "LABEL_CODE", "mk.BasicDataFarmerDoc", svReader).getObject_id());
		assertEquals(426L, (long) reader.searchForObjectId(63L, "LABEL_CODE", "mk.BasicDataFarmerDoc", svReader));
		// An unknown code, a locale with no label and an unused object id all give null rather
		// than throwing.
		assertNull(reader.getFormType("no.such.form", svReader));
		assertNull(reader.getLabel("section2_11", "en_US", svReader));
		assertNull(reader.searchForObjectId(63L, "LABEL_CODE", "no.such.form", svReader));
		assertNull(reader.getApplicant(999999L, svReader));

		register("0101990450303", "null", "small");
		Long farmerId = farmer("0101990450303").getObject_id();
		assertEquals("0101990450303", reader.getApplicant(farmerId, svReader).getVal("ID_NO"));
		// checkIfIdNoExists is true only for the number registered just above.
		assertTrue(new Checker().checkIfIdNoExists("0101990450303", svReader));
		assertFalse(new Checker().checkIfIdNoExists("0101990450399", svReader));
	}

	@Test
	public void anApplicationNeedsDocumentsAndCompleteBasicData() throws Exception {
		long appId = application("0101990450304");
		SvReader svReader = new SvReader(SESSION);
		// appNotEmpty gives null when the application is ready, otherwise the first problem found.
		// The answers below show the order: no content, then basic data, phone and bank data.
		assertEquals("Барањето е празно: внесете предмет на инвестиција или приложете документ.", services.appNotEmpty(appId, svReader));

		saveForm(appId, LINE_ITEMS, "sop2016.m11.line_items", "id", "_empty", "PKID", "", "sop2016.m11.line_items.item", "Трактор");
		assertEquals("Пополнете ги основните податоци за подносителот.", services.appNotEmpty(appId, svReader));

		// The array is reused and edited by index: 1 is the entry id, 5 the bank account, 7 the
		// bank name and 9 the phone.
		String[] basic = { "id", "_empty", "PKID", "", "mk.ff.basicDataFarmer.bankAcc", "300000000000123", "mk.ff.basicDataFarmer.bankName",
				"Стопанска", "mk.ff.basicDataFarmer.phone", "" };
		saveForm(appId, 0L, "mk.BasicDataFarmerDoc", basic);
		// The entry is saved with an empty phone, so the check now stops at the phone.
		assertEquals("Внесете барем еден телефонски број.", services.appNotEmpty(appId, svReader));
		// Swaps "_empty" for the id of the basic data entry (form type 426), so the following
		// saves update it instead of adding more entries.
		basic[1] = svReader.getFormsByParentId(appId, new java.util.ArrayList<>(java.util.List.of(426L)), null, null, true).getItems().get(0)
				.getObject_id().toString();
		basic[9] = "070123456";
		saveForm(appId, 0L, "mk.BasicDataFarmerDoc", basic);
		// With a 15-digit account, a bank name and a phone, nothing is left to report.
		assertNull(services.appNotEmpty(appId, svReader));
		basic[7] = "НБ";
		saveForm(appId, 0L, "mk.BasicDataFarmerDoc", basic);
		// A different bank name with the same 15-digit account is reported as incorrect.
		assertEquals("Основните податоци за подносителот не се точни.", services.appNotEmpty(appId, svReader));
		basic[5] = "3000";
		saveForm(appId, 0L, "mk.BasicDataFarmerDoc", basic);
		// A 4-digit account gives the 15-digit message.
		assertEquals("Внесете трансакциска сметка со 15 цифри и име на банката.", services.appNotEmpty(appId, svReader));
	}

	@Test
	public void aSectionIsCompleteOnlyWithAFilledEntryForEachOfItsFormTypes() throws Exception {
		// An application type, one screen form under it and two form types under that, built by
		// hand to give checkTypeOfInvestition a known shape.
		DbDataObject appType = save("APPLICATION_TYPE", 0L, null, "LABEL_CODE", "app_type.check");
		DbDataObject screenForm = save("SUPPORT_TYPE", appType.getObject_id(), null, "OBJECT_LABEL_CODE", "section2_check");
		DbDataObject equipment = save("FORM_TYPE", screenForm.getObject_id(), null, "LABEL_CODE", "check.equipment");
		DbDataObject buildings = save("FORM_TYPE", screenForm.getObject_id(), null, "LABEL_CODE", "check.buildings");
		DbDataObject app = save("APPLICATION", 0L, "INPROGRESS", "APP_TYPE_ID", appType.getObject_id());
		// Two entries of the same form type do not make up for the missing other type.
		for (int i = 0; i < 2; i++)
			save("FORM", app.getObject_id(), null, "FORM_TYPE_ID", equipment.getObject_id(), "VALUE", 1L);
		assertFalse(new Checker().checkTypeOfInvestition(SESSION, app.getObject_id()));
		save("FORM", app.getObject_id(), null, "FORM_TYPE_ID", buildings.getObject_id(), "VALUE", 1L);
		// One entry of each form type completes the section.
		assertTrue(new Checker().checkTypeOfInvestition(SESSION, app.getObject_id()));
	}

	@Test
	public void anApplicationCanBeAmendedForThirtyDaysFromTheFirstSubmission() throws Exception {
		SvReader svReader = new SvReader(SESSION);
		DbDataObject farmer = save("FARMER", 0L, null, "ID_NO", "0101990450305");
		// A farmer with no applications may still amend.
		assertTrue(ApplicationServices.checkIfApplicationCanBeAmmended(farmer.getObject_id(), svReader));
		// An application with no SUBMIT_DATE plays no part in the first submission date.
		save("APPLICATION", farmer.getObject_id(), "INPROGRESS", "APP_TYPE_ID", APP_TYPE);
		DateTime tenDaysAgo = new DateTime().minusDays(10);
		save("APPLICATION", farmer.getObject_id(), "SUBMITTED", "SUBMIT_DATE", tenDaysAgo);
		// The only dated application gives the first date, and 10 days is inside the 30.
		assertEquals(tenDaysAgo, ApplicationServices.findFirstDateOfSubmission(farmer.getObject_id(), svReader));
		assertTrue(ApplicationServices.checkIfApplicationCanBeAmmended(farmer.getObject_id(), svReader));
		DateTime fortyDaysAgo = new DateTime().minusDays(40);
		// A CHANGED application counts too. At 40 days back it is earlier, so it becomes the first
		// date and the 30 days have passed.
		save("APPLICATION", farmer.getObject_id(), "CHANGED", "SUBMIT_DATE", fortyDaysAgo);
		assertEquals(fortyDaysAgo, ApplicationServices.findFirstDateOfSubmission(farmer.getObject_id(), svReader));
		assertFalse(ApplicationServices.checkIfApplicationCanBeAmmended(farmer.getObject_id(), svReader));
	}

	@Test
	public void theSubmissionReportNamesEachActionAndTheOutcome() throws Exception {
		SvReader svReader = new SvReader(SESSION);
		// A workflow action whose label code, section5_1, appears in the report as its text.
		DbDataObject action = save("WORKFLOW_ACTION", 0L, null, "ACTION_LABEL", "section5_1");
		DbDataObject rule = new DbDataObject();
		rule.setVal("RULE_LABEL", "section2_11");
		DbDataArray results = new DbDataArray();
		DbDataObject result = new DbDataObject();
		result.setVal("ACTION_ID", action.getObject_id());
		// RESULT is a status and a message split at the ";": here INF with "checked".
		result.setVal("RESULT", "INF;checked");
		results.addDataItem(result);

		// Both the rule's label code and the action's label code come back as their texts.
		JSONObject passed = services.generateJSON(true, "", rule, results, true, true, 0L, svReader);
		assertEquals(true, passed.getJSONObject("result").get("TransitionStatus"));
		assertEquals("Тип на инвестиција", passed.getJSONObject("result").get("RuleLabel"));
		JSONObject executed = passed.getJSONArray("actions_executed").getJSONObject(0);
		assertEquals("Предмет на инвестиција", executed.get("typeActionDesc"));
		assertEquals("checked", executed.get("actionMessage"));

		// A NOK result with the -1017 argument yields a refused transition and a failed action.
		result.setVal("RESULT", "NOK;missing");
		JSONObject refused = services.generateJSON(true, "", rule, results, true, true, -1017L, svReader);
		assertEquals(false, refused.getJSONObject("result").get("TransitionStatus"));
		assertEquals(false, refused.getJSONArray("actions_executed").getJSONObject(0).get("actionStatus"));
		// When the first argument is false, RuleLabel is empty.
		assertEquals("", services.generateJSON(false, "x", rule, results, true, true, 0L, svReader).getJSONObject("result").get("RuleLabel"));
	}

	@Test
	public void theBirthDateAndAgeComeFromTheIdNumber() throws Exception {
		LocalDate birth = LocalDate.of(2005, 3, 15);
		// Digits one and two give the day, three and four the month, and five to seven the year:
		// 1503005 is 15 March 2005 and 0101990 is 1 January 1990.
		assertEquals(birth, Writer.generateDtBirthFromIdNo("1503005450001").toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
		assertEquals(LocalDate.of(1990, 1, 1), Writer.generateDtBirthFromIdNo("0101990450001").toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
		// A 5-digit number gives no date and no age.
		assertNull(Writer.generateDtBirthFromIdNo("12345"));
		// The age is the whole years from birth to today, as a string.
		assertEquals(String.valueOf(Period.between(birth, LocalDate.now()).getYears()), ApplicationServices.getAgeFromIdNo("1503005450001"));
		assertNull(ApplicationServices.getAgeFromIdNo("12345"));
	}
}
