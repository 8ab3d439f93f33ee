package cylenia;

import com.prtech.svarog.SvException;
import com.prtech.svarog.SvReader;
import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchExpression;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks whether the sections of an application are filled in<br>
 */
public class Checker {

	/**
	 * Logs under the ApplicationServices logger name rather than Checker, so output from this
	 * class appears in that category.
	 */
	static final Logger log4j = LogManager.getLogger(ApplicationServices.class.getName());

	// check if a farmer with the given id_no exists
	public Boolean checkIfIdNoExists(String idNo, SvReader svReader) throws SvException {
		// True when one or more FARMER objects have this ID_NO. Several matches are not told apart
		// from one.
		Boolean result = false;
		DbSearchExpression getFarmer = new DbSearchExpression();
		DbSearchCriterion filterByIdNo = new DbSearchCriterion("ID_NO", DbSearchCriterion.DbCompareOperand.EQUAL, idNo);
		getFarmer.addDbSearchItem(filterByIdNo);

		DbDataArray searchResult = svReader.getObjects(getFarmer, SvReader.getTypeIdByName("FARMER"), null, 0, 0);

		if (searchResult.getItems().size() > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Method to check if app is fulfilled (check if all required variables are
	 * inserted)
	 */
	public Boolean checkTypeOfInvestition(String token, Long appObjId) throws SvException {
		// Returns true only when every FORM_TYPE of the "section2" screen form for the
		// application's type has a non-empty FORM entry on the application. Each missing
		// precondition logs an error and returns false instead of throwing.
		SvReader svr = null;
		Boolean isComplete = false;
		// OBJECT_LABEL_CODE
		String screenFormLabelCode = "section2_11";

		try {
			// The reader is opened before the argument checks, so the early returns below depend
			// on the finally block to release it.
			svr = new SvReader(token);

			// get appObj from appObjId
			if (appObjId == null || appObjId.equals(0L)) {
				// A zero id is rejected the same way as null.
				log4j.error("sop2016.submitCheck -> checkTypeOfInv -> appObjId is null");
				return isComplete;
			}

			DbDataObject appObj = svr.getObjectById(appObjId, SvReader.getTypeIdByName("APPLICATION"), null);
			// get appTypeId from appObj
			Long appTypeId = null;

			if (appObj.getVal("APP_TYPE_ID") != null) {
				// APP_TYPE_ID is parsed from its string form. A non-numeric value throws
				// NumberFormatException, which the SvException handler does not catch, though
				// finally still releases the reader.
				appTypeId = Long.valueOf(appObj.getVal("APP_TYPE_ID").toString());
			}

			if (appTypeId == null) {
				log4j.error("sop2016.submitCheck -> checkTypeOfInv -> appTypeId is null");
				return isComplete;
			}

			// get screen_form for OBJECT_LABEL_CODE
			DbDataObject validScreenForm = null;

			// get appType for appObj and all SCREEN_FORM for appType
			DbDataArray allScreenForms = svr.getObjectsByParentId(appTypeId, SvReader.getTypeIdByName("SUPPORT_TYPE"), null, 0, 0);

			if (allScreenForms.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkTypeOfInv -> no screen_form type for appTypeId " + appTypeId + " found");
				return isComplete;
			}
			for (DbDataObject tempScreenForm : allScreenForms.getItems()) {
				// Only the part of the label code before the first underscore is matched.
				// "section2_11" selects the first SUPPORT_TYPE child whose OBJECT_LABEL_CODE
				// contains "section2", and later candidates in the returned order are ignored.
				if (tempScreenForm.getVal("OBJECT_LABEL_CODE") != null && tempScreenForm.getVal("OBJECT_LABEL_CODE").toString().contains(screenFormLabelCode.split("_")[0])) {
					validScreenForm = tempScreenForm;
					break;
				}
			}

			if (validScreenForm == null) {
				log4j.error("sop2016.submitCheck -> checkTypeOfInv -> validScreenForm is null");
				return isComplete;
			}

			// With no required form types the section would count as complete trivially, so an
			// empty list is treated as incomplete instead.
			DbDataArray allFormTypesForValidScreenForm = svr.getObjectsByParentId(validScreenForm.getObject_id(), SvReader.getTypeIdByName("FORM_TYPE"), null, 0, 0);
			if (allFormTypesForValidScreenForm.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkTypeOfInv -> allFormTypeArray for screen form is empty");
				return isComplete;
			}

			// get all types for each entered form
			DbDataArray allFormEntriesForApp = svr.getObjectsByParentId(appObj.getObject_id(), SvReader.getTypeIdByName("FORM"), null, 0, 0);

			if (allFormEntriesForApp.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkTypeOfInv -> no forms for type of investment entered");
				return isComplete;
			}

			// A set, so that several non-empty entries of the same form type count once. Example:
			// 3 required types with entries for A, A and B give a set of size 2, so the section is
			// incomplete.
			HashSet<Long> matchedFormTypes = new HashSet<>();

			for (DbDataObject currEnteredForm : allFormEntriesForApp.getItems()) {

				// Entries whose VALUE is null or renders as an empty string never count toward
				// completeness.
				if (currEnteredForm.getVal("VALUE") != null && currEnteredForm.getVal("VALUE").toString().length() > 0) {
					// check if currEnteredForm form_type_id matches any of formTypeEntries in
					// allFormTypesForAppType

					for (DbDataObject aMustForm : allFormTypesForValidScreenForm.getItems()) {

						// The ids are compared as strings, so a match holds whatever numeric type
						// FORM_TYPE_ID is stored with.
						if (currEnteredForm.getVal("FORM_TYPE_ID") != null && currEnteredForm.getVal("FORM_TYPE_ID").toString().equals(aMustForm.getObject_id().toString())) {
							// match!!!
							matchedFormTypes.add(aMustForm.getObject_id());
						}
					}

				}

			}

			// now lets control the matches

			if (allFormTypesForValidScreenForm.getItems().size() == matchedFormTypes.size()) {
				isComplete = true;
				System.out.println("true");
			} else {
				isComplete = false;
				System.out.println("false");
			}

		} catch (SvException e) {
			// The trace is printed and the exception rethrown, so the caller still sees the
			// failure.
			e.printStackTrace();
			throw e;
		} finally {
			if (svr != null)
				svr.release();
		}

		return isComplete;
	}

	/**
	 * Method to check if app is fulfilled (check if all required variables are
	 * inserted)
	 */
	public Boolean checkLocationOfInvestition(String token, Long appObjId) throws SvException {
		// Same rule as checkTypeOfInvestition for the "section3" screen form, except that
		// FORM_TYPE_ID is matched with equals.
		SvReader svr = null;
		Boolean isComplete = false;

		String screenFormLabelCode = "section3_1";
		// OBJECT_LABEL_CODE

		try {
			svr = new SvReader(token);

			// get appObj from appObjId
			if (appObjId == null || appObjId.equals(0L)) {
				log4j.error("sop2016.submitCheck -> checkLocationOfInv -> appObjId is null");
				return isComplete;
			}

			DbDataObject appObj = svr.getObjectById(appObjId, SvReader.getTypeIdByName("APPLICATION"), null);
			// get appTypeId from appObj
			Long appTypeId = null;

			if (appObj.getVal("APP_TYPE_ID") != null) {
				appTypeId = Long.valueOf(appObj.getVal("APP_TYPE_ID").toString());
			}

			if (appTypeId == null) {
				log4j.error("sop2016.submitCheck -> checkLocationOfInv -> appTypeId is null");
				return isComplete;
			}

			// get screen_form for OBJECT_LABEL_CODE
			DbDataObject validScreenForm = null;

			// get appType for appObj and all SCREEN_FORM for appType
			DbDataArray allScreenForms = svr.getObjectsByParentId(appTypeId, SvReader.getTypeIdByName("SUPPORT_TYPE"), null, 0, 0);

			if (allScreenForms.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkLocationOfInv -> no screen_form type for appTypeId " + appTypeId + " found");
				return isComplete;
			}
			for (DbDataObject tempScreenForm : allScreenForms.getItems()) {
				// Only "section3", the prefix before the underscore, is searched for, and the
				// first SUPPORT_TYPE child containing it wins.
				if (tempScreenForm.getVal("OBJECT_LABEL_CODE") != null && tempScreenForm.getVal("OBJECT_LABEL_CODE").toString().contains(screenFormLabelCode.split("_")[0])) {
					validScreenForm = tempScreenForm;
					break;
				}
			}

			if (validScreenForm == null) {
				log4j.error("sop2016.submitCheck -> checkLocationOfInv -> validScreenForm is null");
				return isComplete;
			}

			// get all forms for valid screen form
			DbDataArray allFormTypesForValidScreenForm = svr.getObjectsByParentId(validScreenForm.getObject_id(), SvReader.getTypeIdByName("FORM_TYPE"), null, 0, 0);
			if (allFormTypesForValidScreenForm.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkLocationOfInv -> allFormTypeArray for screen form is empty");
				return isComplete;
			}

			// get all types for each entered form
			DbDataArray allFormEntriesForApp = svr.getObjectsByParentId(appObj.getObject_id(), SvReader.getTypeIdByName("FORM"), null, 0, 0);

			if (allFormEntriesForApp.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkLocationOfInv -> no forms for type of investment entered");
				return isComplete;
			}

			int numberOfMatches = 0;

			// The break after the first match counts each required form type at most once.
			// numberOfMatches therefore never exceeds the number of required types, and equality
			// means every one is covered. Example: 4 required types with entries for 3 of them
			// give 3, so the result is false. Here FORM_TYPE_ID is compared with equals against
			// the Long object id, not as a string as in checkTypeOfInvestition.
			for (DbDataObject aMustForm : allFormTypesForValidScreenForm.getItems()) {
				// every form type
				for (DbDataObject currEnteredForm : allFormEntriesForApp.getItems()) {
					// has to match FORM
					if (currEnteredForm.getVal("VALUE") != null && currEnteredForm.getVal("VALUE").toString().length() > 0) {
						// entered form is valid as it cannot be empty

						if (currEnteredForm.getVal("FORM_TYPE_ID") != null && currEnteredForm.getVal("FORM_TYPE_ID").equals(aMustForm.getObject_id())) {
							// match!!!
							numberOfMatches = numberOfMatches + 1;
							// no need to compare to other entered forms as one match is enough
							break;
						}

					}

				}
			}

			// now lets control the matches

			if (allFormTypesForValidScreenForm.getItems().size() == numberOfMatches) {
				isComplete = true;
				System.out.println("true");
			} else {
				isComplete = false;
				System.out.println("false");
			}

		} catch (SvException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (svr != null)
				svr.release();
		}

		return isComplete;
	}

	/**
	 * Method to check if app is fulfilled (check if all required variables are
	 * inserted)
	 */
	public Boolean checkDataForInvestment(String token, Long appObjId) throws SvException {
		// Same rule for the "section4" screen form.
		SvReader svr = null;
		Boolean isComplete = false;

		String screenFormLabelCode = "section4_1";
		// OBJECT_LABEL_CODE

		try {
			svr = new SvReader(token);

			// get appObj from appObjId
			if (appObjId == null || appObjId.equals(0L)) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> appObjId is null");
				return isComplete;
			}

			DbDataObject appObj = svr.getObjectById(appObjId, SvReader.getTypeIdByName("APPLICATION"), null);
			// get appTypeId from appObj
			Long appTypeId = null;

			if (appObj.getVal("APP_TYPE_ID") != null) {
				appTypeId = Long.valueOf(appObj.getVal("APP_TYPE_ID").toString());
			}

			if (appTypeId == null) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> appTypeId is null");
				return isComplete;
			}

			// get screen_form for OBJECT_LABEL_CODE
			DbDataObject validScreenForm = null;

			// get appType for appObj and all SCREEN_FORM for appType
			DbDataArray allScreenForms = svr.getObjectsByParentId(appTypeId, SvReader.getTypeIdByName("SUPPORT_TYPE"), null, 0, 0);

			if (allScreenForms.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> no screen_form type for appTypeId " + appTypeId + " found");
				return isComplete;
			}
			for (DbDataObject tempScreenForm : allScreenForms.getItems()) {
				// Only "section4" is searched for, and the first SUPPORT_TYPE child containing it
				// wins.
				if (tempScreenForm.getVal("OBJECT_LABEL_CODE") != null && tempScreenForm.getVal("OBJECT_LABEL_CODE").toString().contains(screenFormLabelCode.split("_")[0])) {
					validScreenForm = tempScreenForm;
					break;
				}
			}

			if (validScreenForm == null) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> validScreenForm is null");
				return isComplete;
			}

			// get all forms for valid screen form
			DbDataArray allFormTypesForValidScreenForm = svr.getObjectsByParentId(validScreenForm.getObject_id(), SvReader.getTypeIdByName("FORM_TYPE"), null, 0, 0);
			if (allFormTypesForValidScreenForm.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> allFormTypeArray for screen form is empty");
				return isComplete;
			}

			// get all types for each entered form
			DbDataArray allFormEntriesForApp = svr.getObjectsByParentId(appObj.getObject_id(), SvReader.getTypeIdByName("FORM"), null, 0, 0);

			if (allFormEntriesForApp.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> no forms for type of investment entered");
				return isComplete;
			}

			int numberOfMatches = 0;

			// Each required form type counts at most once because of the break, so equality below
			// means all of them have a non-empty entry.
			for (DbDataObject aMustForm : allFormTypesForValidScreenForm.getItems()) {
				// every form type
				for (DbDataObject currEnteredForm : allFormEntriesForApp.getItems()) {
					// has to match FORM
					if (currEnteredForm.getVal("VALUE") != null && currEnteredForm.getVal("VALUE").toString().length() > 0) {
						// entered form is valid as it cannot be empty

						if (currEnteredForm.getVal("FORM_TYPE_ID") != null && currEnteredForm.getVal("FORM_TYPE_ID").equals(aMustForm.getObject_id())) {
							// match!!!
							numberOfMatches = numberOfMatches + 1;
							// no need to compare to other entered forms as one match is enough
							break;
						}

					}

				}
			}

			// now lets control the matches

			if (allFormTypesForValidScreenForm.getItems().size() == numberOfMatches) {
				isComplete = true;
				System.out.println("true");
			} else {
				isComplete = false;
				System.out.println("false");
			}

		} catch (SvException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (svr != null)
				svr.release();
		}

		return isComplete;
	}

	/**
	 * Method to check if app is fulfilled (check if all required variables are
	 * inserted)
	 */
	public Boolean checkLineItemsForInvestment(String token, Long appObjId) throws SvException {
		// Same rule for the "section5" screen form.
		SvReader svr = null;
		Boolean isComplete = false;

		String screenFormLabelCode = "section5_1";
		// OBJECT_LABEL_CODE

		try {
			svr = new SvReader(token);

			// get appObj from appObjId
			if (appObjId == null || appObjId.equals(0L)) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> appObjId is null");
				return isComplete;
			}

			DbDataObject appObj = svr.getObjectById(appObjId, SvReader.getTypeIdByName("APPLICATION"), null);
			// get appTypeId from appObj
			Long appTypeId = null;

			if (appObj.getVal("APP_TYPE_ID") != null) {
				appTypeId = Long.valueOf(appObj.getVal("APP_TYPE_ID").toString());
			}

			if (appTypeId == null) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> appTypeId is null");
				return isComplete;
			}

			// get screen_form for OBJECT_LABEL_CODE
			DbDataObject validScreenForm = null;

			// get appType for appObj and all SCREEN_FORM for appType
			DbDataArray allScreenForms = svr.getObjectsByParentId(appTypeId, SvReader.getTypeIdByName("SUPPORT_TYPE"), null, 0, 0);

			if (allScreenForms.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> no screen_form type for appTypeId " + appTypeId + " found");
				return isComplete;
			}
			for (DbDataObject tempScreenForm : allScreenForms.getItems()) {
				// Only "section5" is searched for, and the first SUPPORT_TYPE child containing it
				// wins.
				if (tempScreenForm.getVal("OBJECT_LABEL_CODE") != null && tempScreenForm.getVal("OBJECT_LABEL_CODE").toString().contains(screenFormLabelCode.split("_")[0])) {
					validScreenForm = tempScreenForm;
					break;
				}
			}

			if (validScreenForm == null) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> validScreenForm is null");
				return isComplete;
			}

			// get all forms for valid screen form
			DbDataArray allFormTypesForValidScreenForm = svr.getObjectsByParentId(validScreenForm.getObject_id(), SvReader.getTypeIdByName("FORM_TYPE"), null, 0, 0);
			if (allFormTypesForValidScreenForm.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> allFormTypeArray for screen form is empty");
				return isComplete;
			}

			// get all types for each entered form
			DbDataArray allFormEntriesForApp = svr.getObjectsByParentId(appObj.getObject_id(), SvReader.getTypeIdByName("FORM"), null, 0, 0);

			if (allFormEntriesForApp.getItems().size() == 0) {
				log4j.error("sop2016.submitCheck -> checkDataForInvestment -> no forms for type of investment entered");
				return isComplete;
			}

			int numberOfMatches = 0;

			// Each required form type counts at most once because of the break, so equality below
			// means all of them have a non-empty entry.
			for (DbDataObject aMustForm : allFormTypesForValidScreenForm.getItems()) {
				// every form type
				for (DbDataObject currEnteredForm : allFormEntriesForApp.getItems()) {
					// has to match FORM
					if (currEnteredForm.getVal("VALUE") != null && currEnteredForm.getVal("VALUE").toString().length() > 0) {
						// entered form is valid as it cannot be empty

						if (currEnteredForm.getVal("FORM_TYPE_ID") != null && currEnteredForm.getVal("FORM_TYPE_ID").equals(aMustForm.getObject_id())) {
							// match!!!
							numberOfMatches = numberOfMatches + 1;
							// no need to compare to other entered forms as one match is enough
							break;
						}

					}

				}
			}

			// now lets control the matches

			if (allFormTypesForValidScreenForm.getItems().size() == numberOfMatches) {
				isComplete = true;
				System.out.println("true");
			} else {
				isComplete = false;
				System.out.println("false");
			}

		} catch (SvException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (svr != null)
				svr.release();
		}

		return isComplete;
	}

	/**
	 * Runs all four section checks in turn, each with its own reader, and adds one message for
	 * every incomplete section. Returns an empty string when all are complete, otherwise "err;"
	 * followed by the messages, each ending in a space. An SvException from any check stops the
	 * remaining ones.
	 */
	public String checkIfApplicationFulfilled(String token, Long appObjId) throws SvException {

		String result = "";
		Boolean checkTypeOfInv = checkTypeOfInvestition(token, appObjId);
		if (!checkTypeOfInv) {
			result = result + "Информациите внесени во тип на инвестиција не се комплетни. ";
		}

		Boolean checkLocOfInf = checkLocationOfInvestition(token, appObjId);
		if (!checkLocOfInf) {
			result = result + "Информациите внесени во локација на инвестиција не се комплетни. ";
		}

		Boolean checkDataForInv = checkDataForInvestment(token, appObjId);
		if (!checkDataForInv) {
			result = result + "Информациите внесени во податоци на инвестиција не се комплетни. ";
		}

		Boolean checkLineItemsForInv = checkLineItemsForInvestment(token, appObjId);
		if (!checkLineItemsForInv) {
			result = result + "Информациите внесени во предмет на инвестиција не се комплетни. ";
		}

		// The "err;" prefix is added only when at least one section failed, so an empty result
		// alone signals completeness.
		if (!result.isEmpty()) {
			result = "err;" + result;
		}
		return result;
	}

}
