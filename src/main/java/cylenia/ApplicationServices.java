/*
 * REST endpoints under /cylenia/ApplicationServices manage farmers, their applications and the
 * form instances (object type 65) filled in for them, where each form type (type 63) supplies its
 * field definitions (type 64) through the FORM_FIELD_LINK link. Most endpoints open an SvReader or
 * SvWriter from the session id in the path, build further Svarog helpers on that same instance,
 * and release everything in a finally block; an SvException becomes a 401 whose body is the error
 * message. Many plain-text replies carry an "ok;" or "err;" prefix. getJqGridConfigDoc and
 * configJqGrid emit a jqGrid JavaScript setup whose URLs call back into getFormData,
 * saveObjectForm, saveObjectFormSingleValue and deleteObject, so the keys the grid posts must
 * match what those endpoints read. submitApplication stamps SUBMIT_DATE, the value that
 * findFirstDateOfSubmission and checkIfApplicationCanBeAmmended later read.
 */
package cylenia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.prtech.svarog.CodeList;
import com.prtech.svarog.I18n;
import com.prtech.svarog.SvConf;
import com.prtech.svarog.SvCore;
import com.prtech.svarog.SvException;
import com.prtech.svarog.SvLink;
import com.prtech.svarog.SvLock;
import com.prtech.svarog.SvReader;
import com.prtech.svarog.SvSecurity;
import com.prtech.svarog.SvWorkflow;
import com.prtech.svarog.SvWriter;
import com.prtech.svarog.svCONST;
import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbQueryExpression;
import com.prtech.svarog_common.DbQueryObject;
import com.prtech.svarog_common.DbQueryObject.DbJoinType;
import com.prtech.svarog_common.DbQueryObject.LinkType;
import com.prtech.svarog_common.DbSearch;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.prtech.svarog_common.DbSearchExpression;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/cylenia/ApplicationServices")
public class ApplicationServices {
	/**
	 * Used by the catch blocks and by the amendment-window check to log errors and notices.
	 */
	static final Logger log4j = LogManager.getLogger(ApplicationServices.class.getName());
	/**
	 * Read once when the class loads; configJqGrid puts it directly in front of paths such as
	 * "cylenia/ApplicationServices/getFormData/", so the configured host value has to supply the
	 * trailing separator itself.
	 */
	static final String publicTriglavUrl = SvConf.getParam("frontend.services_host");
	
	/**
	 * Every farmer attribute arrives as a path segment, so an absent value is sent as the literal
	 * text "null", which the checks below compare against. The method validates the id and tax
	 * numbers, looks for an existing FARMER matching either, creates or updates it through Writer,
	 * then empowers the user given by user_id on the result. All helpers are built from one
	 * SvWriter so they share its connection. The reply is "ok;" or "err;" followed by translated
	 * text.
	 */
	@Path("/createIpardFarmer/{session_id}/{user_id}/{fic}/{idNo}/{taxNo}/{firstName}/{lastName}/{gender}/{ftype}/{ftype_sop}/{farm_address}/{farm_munic}/{farm_munic_code}/{phone}/{mail}/{dtBirth}/{companyName}")
	@GET
	public Response registerIpardFarmer(@Context HttpServletRequest httpRequest, @PathParam ("session_id") String sessionId, @PathParam ("user_id") Long userId,
			@PathParam ("fic") String fic,	@PathParam ("idNo") String idNo , @PathParam ("taxNo") String taxNo, @PathParam ("firstName") String firstName, @PathParam ("lastName") String lastName, 
			@PathParam ("gender") String gender, @PathParam ("ftype") String ftype, @PathParam ("ftype_sop") String ftype_sop, @PathParam ("farm_address") String farm_address, 
			@PathParam ("farm_munic") String farm_munic, @PathParam ("farm_munic_code") String farm_munic_code, @PathParam ("phone") String phone,@PathParam ("mail") String mail,
			@PathParam ("dtBirth") String dtBirth, @PathParam ("companyName") String companyName){
	
		SvWriter svWriter = null;
		SvReader svReader = null;
		SvSecurity svSecurity = null;
		SvLink svLink = null;
		Writer writer = new Writer();
		Boolean checkIfFarmerAlreadyExists = false;
		// Starts as the failure label so the early rejection below reports it; it is switched to
		// the create or update success label only after Writer returns.
		String labelToReturn = "infoAlert.createFarmerNotOk";
		
		
		try {
			svWriter = new SvWriter(sessionId);
			svReader = new SvReader(svWriter);
			svSecurity = new SvSecurity(svWriter);
			svLink = new SvLink(svWriter);
									
			//Apply first validations.
			if((idNo == null && taxNo == null || (idNo.equals("null") && taxNo.equals("null")))
					|| (idNo.length() != 13 && taxNo == null)
					|| (idNo.equals("0") && taxNo.equals("0"))){
				// Rejects when both numbers are missing or the text "null", when idNo is not 13
				// characters long and taxNo is Java null, or when both are "0". For example idNo
				// "0" with taxNo "0" ends here, while a 13-character idNo with taxNo "null" passes
				// all three tests.
				return Response.status(200).entity("err;" + I18n.getText(labelToReturn)).type(MediaType.TEXT_PLAIN).build();
			}
			
			
			//Check if farmer already exists.
			DbSearchExpression getFarmer = new DbSearchExpression();
			// The existing-farmer search always filters on ID_NO; the TAX_NO criterion is added
			// only when a real tax number was sent.
			DbSearchCriterion filterByIdNo = new DbSearchCriterion("ID_NO", DbCompareOperand.EQUAL, idNo);
			getFarmer.addDbSearchItem(filterByIdNo);
			if(taxNo != null && !taxNo.equals("null")){
				DbSearchCriterion filterByTaxNo = new DbSearchCriterion("TAX_NO", DbCompareOperand.EQUAL, taxNo);
				// Joining the two criteria with OR means a record matching either number counts as
				// the same farmer, so a known taxNo paired with a new idNo still leads to the
				// update branch.
				filterByIdNo.setNextCritOperand(DbSearch.DbLogicOperand.OR.toString());
				getFarmer.addDbSearchItem(filterByTaxNo);
			}
			// Returns false without querying if the FARMER type name cannot be resolved, which
			// sends the request down the create branch.
			checkIfFarmerAlreadyExists = checkIfExists("FARMER", getFarmer, svReader);
			
			
			//Apply second validation.
			if(idNo != null && taxNo != null && idNo.length() == taxNo.length()){
				// Runs after the lookup but before any write: the log treats equal lengths as bad
				// input, so two 13-character values are rejected before anything is created or
				// updated.
				log4j.error("The number of digits in idNo nad taxNo are the same. You have some error in input data.");
				return Response.status(200).entity(I18n.getText("err;" + I18n.getText("input.err.idNoTaxNo.invalid"))).type(MediaType.TEXT_PLAIN).build();
			}
			
			
			//After validations, create or update farmer.
			DbDataObject ipardFarmer = null;
			// A new farmer receives every path value through Writer.createIpardFarmer; the update
			// call receives only ftype_sop, the two numbers and the session id.
			if(!checkIfFarmerAlreadyExists){
				ipardFarmer = writer.createIpardFarmer(fic, idNo, taxNo, firstName, lastName, gender, ftype, ftype_sop, farm_address, 
						farm_munic, farm_munic_code, phone, mail, farm_address, dtBirth, companyName, svWriter);
				labelToReturn = "infoAlert.createFarmerOk";
			} else {
				ipardFarmer = writer.updateIpardFarmer(ftype_sop, idNo, taxNo, sessionId, svWriter);
				labelToReturn = "infoAlert.updateFarmerOk";
			}
			
			
			//Empower user on the created or updated farmer.
			DbDataObject dboUser = svReader.getObjectById(userId, 57L, null);
			// The user is loaded from user_id with type id 57. When the returned farmer has object
			// id 0, neither commit nor empowerment runs and the reply still carries the label
			// chosen above. Otherwise the first commit stores the farmer before svSecurity links
			// the user to it through svLink, and the second commit stores that link.
			if(ipardFarmer.getObject_id() != 0){
				svWriter.dbCommit();
				svSecurity.empowerUser(dboUser, ipardFarmer, svLink);
				svWriter.dbCommit();
			}
			
		} catch (SvException e) {
			// Both the writer and the link helper are rolled back; a rollback failure is only
			// printed, and the reply is still a 401 carrying the original error.
			try 
			{
				
				if (svWriter != null)
					svWriter.dbRollback();
				if (svLink != null)
					svLink.dbRollback();
			} catch (SvException e1) 
			{
				e1.printStackTrace();
			}
			log4j.error("Error manually creating FARMER.", e.getFormattedMessage());
			return Response.status(401).entity("err;" + e.getFormattedMessage()).build();
		} finally {
			// Each helper is released on its own; all of them were built on svWriter.
			if (svWriter != null){
				svWriter.release();	
			}
			if (svSecurity != null){
				svSecurity.release();
			}
			if (svReader != null){
				svReader.release();
			}
			if (svLink != null){
				svLink.release();
			}
		}
		
		return Response.status(200).entity(I18n.getText("ok;" + I18n.getText(labelToReturn))).type(MediaType.TEXT_PLAIN).build();
	}
	
	
	/**
	 * Saves one row edited in a jqGrid dialog as a form instance (type 65) under application_id.
	 * formTypeObjId is matched against LABEL_CODE of form types, and only fields linked to that
	 * form type are copied from the posted values, so other posted keys are ignored. Business
	 * checks on line items and select lists run before the save; a failed check answers 200 with a
	 * translated warning and nothing is written. Success answers "ok", the exact text the grid's
	 * afterSubmit handler from configJqGrid accepts.
	 */
	@Path("/saveObjectForm/{session_id}/{application_id}/{measure_id}/{formTypeObjId}")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response saveObjectForm( @Context HttpServletRequest httpRequest,
			@PathParam("session_id") String sessionId,
			@PathParam("application_id") Long application_id,
			@PathParam("measure_id") Long measure_id,
			@PathParam("formTypeObjId") String formTypeObjId,
			MultivaluedMap<String, String> formVals) throws JSONException {
		SvReader db = null;
		SvWriter svw = null;
		DbDataObject dboForm = null;
		Long formObjId = 0L;
		// Every check below may clear canSaveForm; labelForErrorCode keeps the label of the last
		// check that failed, and only that label is returned.
		Boolean canSaveForm = true;
		String validationWarning = "";
		Reader reader = new Reader();
		
		String labelForErrorCode = "";
		
		try {
			db = new SvReader(sessionId);
			svw = new SvWriter(db);
			// Auto-commit is off, so the save is only persisted by the dbCommit at the end and can
			// be rolled back in the catch block.
			db.dbSetAutoCommit(false);
			
			dboForm = new DbDataObject();
			dboForm.setObject_type(65L);
			dboForm.setParent_id(application_id);
			
			// Looks up the type-63 object by LABEL_CODE; its id becomes FORM_TYPE_ID and is the
			// starting point of the FORM_FIELD_LINK lookup below.
			formObjId = reader.searchForObjectId(63L, "LABEL_CODE", formTypeObjId, db);
					
			DbDataArray fields = db.getObjectsByLinkedId(formObjId, 63L, "FORM_FIELD_LINK", 64L, false, null, 0, 0);

			for (DbDataObject dbo : fields.getItems()) {					
				// Each posted value is looked up under FIELD_NAME, or under LABEL_CODE when the
				// name is null or blank; configJqGrid names form-field columns by LABEL_CODE.
				String fName = (String)dbo.getVal("FIELD_NAME");
				if(fName == null || fName.equals("")){
					fName = (String)dbo.getVal("LABEL_CODE");
				}
				String fType = (String)dbo.getVal("FIELD_TYPE");					
				try {
					// loadDataFromPopUp converts the first posted value by FIELD_TYPE; a result of
					// 1 aborts the whole save with error.saveForm_2. A NUMERIC value that is not a
					// number throws NumberFormatException, which the rethrow passes out of this
					// method because only SvException is caught below.
					Long validationField = loadDataFromPopUp(dboForm, formVals, fType, fName);
					if(validationField.equals(1L)){
						return Response.status(200).entity("err;" + I18n.getText("error.saveForm_2")).type(MediaType.TEXT_PLAIN).build();
					}
				} catch (Exception ex) {
					throw ex;
				}
			}
			
			//Take over PKID and object id of the edited form.
			String tempId = null;
			// PKID and id are read again after the field loop, so they override anything
			// loadDataFromPopUp set for the PKID or OBJECT_ID fields; a value that does not parse
			// becomes 0.
			Long id = 0L;
			List<String> formVal = formVals.get("PKID");
			if(formVal!=null){
				tempId = formVal.iterator().next().toString();
				if(tempId!=null && !tempId.equals("")){
					try {
						id = Long.parseLong(tempId);
						
					} catch (Exception e) {
						id = 0L;
					}
					dboForm.setPkid(id);
				}				
			}
			
			
			// The object id is only taken when PKID was also posted, since the test reuses the
			// PKID list; with id missing or blank the object id stays as the field loop left it.
			if(formVal!=null && formVals.get("id")!=null){
				formVal = formVals.get("id");
				tempId = formVal.iterator().next().toString();
				if(tempId!=null && !tempId.equals("")){
					try {
						id = Long.parseLong(tempId);
					} catch (Exception e) {
						id = 0L;
					}
					dboForm.setObject_id(id);
				} 				
			}
			
			// These three values are set on every save regardless of what was posted: the resolved
			// form type id, FORM_VALIDATION true and VALUE 1.
			dboForm.setVal("FORM_TYPE_ID", formObjId);
			dboForm.setVal("FORM_VALIDATION",true);
			dboForm.setVal("VALUE", 1L);
			
			
			Object obj = null;
			//Line items with "other" selected must have the OTHER field filled in.
			obj = dboForm.getVal("sop2016.m11.line_items.item");
			// The "other" entry (Друго) is the last option of the fixed line-item select lists
			// built in configJqGrid, whose keys equal their labels, so the stored item is that
			// exact text. Choosing it requires the matching .other field to hold at least two
			// characters after trimming: " ab " passes, " a " or a missing value fails.
			if(obj != null){
				String s = obj.toString();
				if(s.equals("Друго"))
				{
					if(dboForm.getVal("sop2016.m11.line_items.other") == null || dboForm.getVal("sop2016.m11.line_items.other").toString().trim().length() < 2)
					{
						canSaveForm = false;
						labelForErrorCode = "warn.enterValueForOtherField";
					}
				}
			}
			// The same rule for the m13 line items, and below for m32.
			obj = dboForm.getVal("sop2016.m13.line_items.item");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("Друго"))
				{
					if(dboForm.getVal("sop2016.m13.line_items.other") == null || dboForm.getVal("sop2016.m13.line_items.other").toString().trim().length() < 2)
					{
						canSaveForm = false;
						labelForErrorCode = "warn.enterValueForOtherField";
					}
				}
			}
			obj = dboForm.getVal("sop2016.m32.line_items.item");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("Друго"))
				{
					if(dboForm.getVal("sop2016.m32.line_items.other") == null || dboForm.getVal("sop2016.m32.line_items.other").toString().trim().length() < 2)
					{
						canSaveForm = false;
						labelForErrorCode = "warn.enterValueForOtherField";
					}
				}
			}
			
			//Farmer form lists must not be left on the "choose" entry.
			obj = dboForm.getVal("mk.ff2016.ListWithSlaughterHouses_2.5");
			// In these select lists a stored "0" is the unselected choose entry and blocks the
			// save with warn.cannotSaveWithChoose; the same test repeats for each list field
			// below.
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			obj = dboForm.getVal("mk.ff2016.ListWithSlaughterHouses_2.15");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			obj = dboForm.getVal("mk.ff2016.AnimalRace");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			obj = dboForm.getVal("mk.ff2016.CropDescr");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			obj = dboForm.getVal("mk.ff2016.AnimalGender");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			obj = dboForm.getVal("mk.ff2016.PlaceWithPopulation");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			obj = dboForm.getVal("mk.ff.basicDataFarmer.bankName");
			if(obj != null){
				String s = obj.toString();
				if(s.equals("0"))
				{
					canSaveForm = false;
					labelForErrorCode = "warn.cannotSaveWithChoose";
				}
			}
			
			// The warning is returned with status 200 and without an "err;" prefix; any body other
			// than "ok" makes the grid's afterSubmit report failure showing that text.
			if(!canSaveForm){
				return Response.status(200).entity(I18n.getText(labelForErrorCode)).type(MediaType.TEXT_PLAIN).build();
			}
			svw.saveObject(dboForm);
			
			// With no warning collected the body becomes "ok", the success text the grid expects.
			validationWarning = (validationWarning==null || validationWarning.equals("")) ? "ok" : validationWarning;
			
			// db and svw share one connection, so this single commit persists the object saved
			// through svw.
			db.dbCommit();
		} catch (SvException e) {
			log4j.error(e);
			// A rollback failure replaces the reply with its own message; either way the status is
			// 401.
			try {
				if(db != null)
					db.dbRollback();
			} catch (SvException e1) {
				return Response.status(401).entity(e1.getFormattedMessage())
						.build();
			}
			return Response.status(401).entity(e.getFormattedMessage()).build();
		} finally {
			if(svw != null){
				svw.release();
			}
			if(db != null){
				db.release();
			}
		}
		return Response.status(200).entity(validationWarning).type(MediaType.TEXT_PLAIN).build();
	}
	
	
	/**
	 * Target of the grid's cellurl when cell editing is on: it changes only the VALUE of an
	 * existing form instance. The instance is found by the posted id, and VALUE is set from
	 * form.registered_value, which configJqGrid renders as a 1/0 select. A non-numeric value
	 * throws NumberFormatException, which is not caught here. The reply is the instance's object
	 * id as plain text.
	 */
	@Path("/saveObjectFormSingleValue/{session_id}/{application_id}/{measure_id}/{formTypeObjId}")
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_JSON)
	public Response saveObjectFormSingleValue( @Context HttpServletRequest httpRequest,
			@PathParam("session_id") String sessionId,
			@PathParam("application_id") Long application_id,
			@PathParam("measure_id") Long measure_id,
			@PathParam("formTypeObjId") String formTypeObjId,
			MultivaluedMap<String, String> formVals) throws JSONException {
		SvReader db = null;
		SvWriter svw = null;
		// Stays 0 when form.registered_value is not posted, so a cell save without that key writes
		// VALUE 0.
		Long DCLVAL = 0L; 
		Long ADMVAL= 0L; 
		// Without an id entry this stays 0 and the instance lookup is made with object id 0.
		Long formInstanceId = 0L;
		
		DbDataObject dboInstance  = null;
		try {
			db = new SvReader(sessionId);
			svw = new SvWriter(db);
					
			// Only the first value of each key counts; form.first_check is parsed as well, so it
			// must also be numeric when sent.
			for (Map.Entry<String, List<String>> entry : formVals.entrySet()) {
				if ( (entry.getKey().equals("form.registered_value")) && (entry.getValue() != null) && (!entry.getValue().isEmpty()) ) {
					List<String> tvl = entry.getValue();							
					DCLVAL = Long.valueOf(tvl.iterator().next());
					
				}
				if ( (entry.getKey().equals("form.first_check")) && (entry.getValue() != null) && (!entry.getValue().isEmpty()) ) {
					List<String> tvl = entry.getValue();							
					ADMVAL = Long.valueOf(tvl.iterator().next());
					
				}
				if ( (entry.getKey().equals("id")) && (entry.getValue() != null) && (!entry.getValue().isEmpty()) ) {
					List<String> tvl = entry.getValue();							
					formInstanceId = Long.valueOf(tvl.iterator().next());
					
				}
			}
			// Only VALUE is changed on the loaded type-65 instance before it is saved.
			dboInstance =  db.getObjectById(formInstanceId,  65L, null);
			dboInstance.setVal("VALUE", DCLVAL); 
			svw.saveObject(dboInstance);
	
									
		} catch (SvException e) {
			log4j.error(e);
			try {
				if(db != null)
					db.dbRollback();
			} catch (SvException e1) {
				return Response.status(401).entity(e1.getFormattedMessage())
						.build();
			}
			return Response.status(401).entity(e.getFormattedMessage()).build();
		} finally {
			if(svw != null){
				svw.release();
			}
			if(db != null){
				db.release();
			}
		}
		return Response.status(200).entity(dboInstance.getObject_id().toString()).type(MediaType.TEXT_PLAIN).build();
	}	
	
	
	/**
	 * Returns one FARMER object, looked up by object id, as pretty-printed JSON built from its
	 * toJson form; the compact form is also printed to standard output.
	 */
	@Path("/getFarmerJson/{sessionId}/{farmerObjId}")
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	public Response getFarmerJson(@PathParam ("sessionId") String sessionId, @PathParam ("farmerObjId") Long farmerObjId) throws JSONException {
		
		SvReader svReader = null;
		String retvalString = null;
		try {
			svReader = new SvReader(sessionId);
			
			DbDataObject dbFarmer = svReader.getObjectById(farmerObjId, SvReader.getTypeIdByName("FARMER"), null);
			
			
			JsonObject jSobj = dbFarmer.toJson();
			
			System.out.println(jSobj.toString());
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			retvalString = gson.toJson(jSobj);
		}catch (SvException e) {
			log4j.error("Error getting farmer json data: ", e.getFormattedMessage());
			return Response.status(401).entity(e.getFormattedMessage())
					.build();
		} finally {
			if (svReader!=null){
				svReader.release();
			}
		}
	
		return Response.status(200).entity(retvalString).build();	
	}
	
	
	/**
	 * Resolves the user of the session through the static SvReader.getUserBySession, so no reader
	 * instance is created or released; the output format matches getFarmerJson.
	 */
	@Path("/getUserJson/{sessionId}")
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	public Response getUserJson(@PathParam ("sessionId") String sessionId) throws JSONException {
		String retvalString = null;
		try {
			DbDataObject dbUser = SvReader.getUserBySession(sessionId);
			JsonObject jSobj = dbUser.toJson();
			System.out.println(jSobj.toString());
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			retvalString = gson.toJson(jSobj);
		} catch (SvException e) {
			log4j.error("Error getting farmer json data: ", e.getFormattedMessage());
			return Response.status(401).entity(e.getFormattedMessage())
					.build();
		} 
		return Response.status(200).entity(retvalString).build();
	}
	
	
	/**
	 * Lists the SUPPORT_TYPE children of an application type valid now, ordered by
	 * SUPP_TYPE_ORDER, as one string of "id,label" pairs separated by "|", with labels translated
	 * by I18n.
	 */
	@Path("/getAllScreenFormsForAppType/{sessionId}/{appTypeId}")
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	public Response getAllScreenFormsForAppType(@PathParam ("sessionId") String sessionId, @PathParam ("appTypeId") Long appTypeId) throws JSONException {
		SvReader svReader = null;
		String retvalString = "";
		ArrayList<DbDataObject> sortedListScreenForms = new ArrayList<>();
		try {
			svReader = new SvReader(sessionId);
			DbDataArray allScreenForms = svReader.getObjectsByParentId(appTypeId, SvReader.getTypeIdByName("SUPPORT_TYPE"), new DateTime(), 0, 0);
			
			sortedListScreenForms = allScreenForms.getSortedItems("SUPP_TYPE_ORDER");
			for (DbDataObject dboScreenForm : sortedListScreenForms) {
				retvalString += dboScreenForm.getObject_id().toString() + "," + I18n.getText(dboScreenForm.getVal("OBJECT_LABEL_CODE").toString()) + "|";
			}
			if (!retvalString.equals("")){
				// Drops the trailing separator: objects 10 "A" and 11 "B" give "10,A|11,B"; with
				// no children the body stays empty.
				retvalString = retvalString.substring(0, (retvalString.length() - 1));
			}
		}catch (SvException e) {
			log4j.error("Error getting screen forms (support types) for app type: ", e.getFormattedMessage());
			return Response.status(401).entity(e.getFormattedMessage())
					.build();
		} finally {
			if (svReader != null){
				svReader.release();
			}
		}
	
		return Response.status(200).entity(retvalString).build();	
	}
	
	
	/**
	 * Older path without isGroup: formCategory "1" maps to isGroup "N" (form types matched by
	 * label prefix) and any other category to "Y" (form types attached to the support type).
	 * configJqGrid builds its url on this path, so category-1 grids use the label-prefix lookup.
	 */
	@Path("/getFormData/{sessionId}/{application_id}/{measure_id}/{formCode}/{formCategory}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Deprecated
	public Response getFormData(@PathParam ("sessionId") String sessionId, @PathParam ("application_id") Long appObjId, 
			@PathParam ("measure_id") Long suppTypeObjId, @PathParam ("formCode") String formCodeLabelLike, @PathParam ("formCategory") String formCategoryLike) throws JSONException {
		String isGroup = formCategoryLike.equals("1") ? "N" : "Y";
		
		return getFormData(sessionId, appObjId, suppTypeObjId, formCodeLabelLike, formCategoryLike, isGroup);
	}
	

	/**
	 * Returns the form instances of one application as tabular JSON for jqGrid. Form types are
	 * chosen either as a group attached to the support type measure_id or by LABEL_CODE prefix,
	 * then getFormDataImpl narrows them by category and loads the instances. Columns come from the
	 * fields of type 65, plus the linked field definitions of the first form type when not
	 * grouping; CodeList turns coded values into labels.
	 */
	@Path("/getFormData/{sessionId}/{application_id}/{measure_id}/{formCode}/{formCategory}/{isGroup}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFormData(@PathParam ("sessionId") String sessionId, @PathParam ("application_id") Long appObjId, 
			@PathParam ("measure_id") Long suppTypeObjId, @PathParam ("formCode") String formCodeLabelLike, @PathParam ("formCategory") String formCategoryLike,  @PathParam ("isGroup") String isGroup) throws JSONException {
		SvReader svReader = null;
		CodeList cl = null;
		String retvalString = null;
				
		try {
			svReader = new SvReader(sessionId);
						
			DbDataArray formVals = null;
			DbDataArray formFieldFields = new DbDataArray();
			DbDataArray formFields = null;
			DbDataArray formTypeObjects = null;
					
			if (isGroup.equals("Y")) {
				// With isGroup "Y", form types linked to the support type through FORM_TYPE_PARENT
				// are used, and if none are linked, the form types whose parent is the support
				// type.
				DbDataObject dbLink = SvCore.getLinkType("FORM_TYPE_PARENT", 63L, SvReader.getTypeIdByName("SUPPORT_TYPE", null));
		
				if (dbLink != null) {
					formTypeObjects = svReader.getObjectsByLinkedId(suppTypeObjId, SvReader.getTypeIdByName("SUPPORT_TYPE"), dbLink, 63L, true, null, null, null);
				}
		
				if (formTypeObjects.getItems().size() == 0) {
					formTypeObjects = svReader.getObjectsByParentId(suppTypeObjId, 63L, null, 0, 0);
				}
			} else {
				// Otherwise formCode is a LIKE prefix: "mk.ff" matches every form type whose label
				// code starts with it.
				formTypeObjects = svReader.getObjects(new DbSearchCriterion("LABEL_CODE",
						DbSearchCriterion.DbCompareOperand.LIKE, formCodeLabelLike + "%"), 63L, null, 0, 0);
			}
				
			// No matching form type answers 404 before any instance is read.
			if((formTypeObjects == null)||(formTypeObjects.getItems().size() < 1)){
				return Response.status(404).entity("No form types found").build();
			}
				
			formVals = getFormDataImpl(svReader, appObjId, formTypeObjects, null, null, formCategoryLike);

			if (!isGroup.equals("Y")) {
				// Only the first matched form type supplies the field definitions, so with a
				// prefix that matches several form types the columns follow whichever comes first.
				formFieldFields = svReader.getObjectsByLinkedId(formTypeObjects.getItems().get(0).getObject_id(), 63L, "FORM_FIELD_LINK",
						64L, false, null, 0, 0);
			}
					
			formFields = SvReader.getFields(65L);
			cl = new CodeList(svReader);
					
			JsonObject jObj = formVals.getMembersJson().getTabularJson("", formVals, formFields, formFieldFields, null, cl);
					
			Gson gson = new Gson();
			retvalString = gson.toJson(jObj);
			
		} catch (SvException e) {
			log4j.error(e);
			try {
				if(svReader != null)
					svReader.dbRollback();
			} catch (SvException e1) {
				return Response.status(401).entity(e1.getFormattedMessage())
						.build();
			}
			return Response.status(401).entity(e.getFormattedMessage())
					.build();
		} finally {
			if(cl != null){
				cl.release();
			}
			if(svReader != null){
				svReader.release();
			}
		}
	
		return Response.status(200).entity(retvalString).build();	
	}
	
	
	/**
	 * Keeps only form types whose FORM_CATEGORY contains formCategory as a substring, so category
	 * "1" also matches a type stored as "12"; each FORM_CATEGORY must be non-null here. A non-null
	 * result from initFormValues is returned as is; otherwise instances are read by parent
	 * application, with the final getFormsByParentId argument true only for category "1".
	 */
	public DbDataArray getFormDataImpl(SvReader dbu, Long application_id, DbDataArray formTypeObjects, DbSearch search, DateTime refDate, String formCategory) throws SvException{
		ArrayList <Long> formObjIds = new ArrayList<>();
		for (DbDataObject formTypeObj : formTypeObjects.getItems()) {
			if (formTypeObj.getVal("FORM_CATEGORY").toString().contains(formCategory)) {
				formObjIds.add(formTypeObj.getObject_id());
			}
		}
		DbDataArray formVals = initFormValues(dbu, application_id, formTypeObjects, formObjIds, search, refDate, formCategory);
		
		if(formVals != null){
			return formVals;
		}
		
		if(formCategory.equals("1")){
			return dbu.getFormsByParentId(application_id, formObjIds, search, refDate, true);
		} else {
			return dbu.getFormsByParentId(application_id, formObjIds, search, refDate, false);
		}
	}	
	
	
	/**
	 * Only a single form type labelled mk.BasicDataFarmerDoc gets special initialization; every
	 * other input returns null so getFormDataImpl does its normal read.
	 */
	public DbDataArray initFormValues(SvReader dbu, Long application_id, DbDataArray formTypeObjects, ArrayList<Long> formObjIds, DbSearch search, DateTime refDate, String formCategory) throws SvException{
		if(formTypeObjects.getItems().size() == 1){
			DbDataObject formType = formTypeObjects.getItems().get(0);
			if(formType.getVal("label_code").equals("mk.BasicDataFarmerDoc")){
				return initBasicDataFarmerDoc(dbu, application_id, formTypeObjects, formObjIds, search, refDate, formCategory);
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the basic-data forms if any exist. Otherwise it creates one instance pre-filled with
	 * the address, municipality and phone of the farmer found as the application's parent, and
	 * returns null so getFormDataImpl then reads the forms again on the same reader. No instance
	 * is created when the farmer lookup returns null.
	 */
	private DbDataArray initBasicDataFarmerDoc(SvReader svReader, Long application_id, DbDataArray formTypeObjects, ArrayList<Long> formObjIds, DbSearch search, DateTime refDate, String formCategory) throws SvException{
		SvWriter svw = null;
		DbDataArray forms = svReader.getFormsByParentId(application_id, formObjIds, search, refDate, true);
	
		if(forms != null && forms.getItems().size() >= 1){
			return forms;
		}
				
		try {
			svw = new SvWriter(svReader);
			DbDataObject dboApp = svReader.getObjectById(application_id, SvReader.getTypeIdByName("APPLICATION"), null);
			DbDataObject dboFarmer = svReader.getObjectById(dboApp.getParent_id(), SvReader.getTypeIdByName("FARMER"), null);
			if(dboFarmer != null){
				DbDataObject formBasicInfo = new DbDataObject();
				formBasicInfo.setVal("mk.ff.basicDataFarmer.address", dboFarmer.getVal("farm_address"));
				formBasicInfo.setVal("mk.ff.basicDataFarmer.munic", dboFarmer.getVal("farm_munic"));
				formBasicInfo.setVal("mk.ff.basicDataFarmer.phone", dboFarmer.getVal("phone"));
				formBasicInfo.setParent_id(application_id);
				formBasicInfo.setObject_type(65L);
				// Takes the first filtered form type id, so formObjIds must hold at least one id,
				// meaning the basic-data form type's category must contain the requested category.
				formBasicInfo.setVal("form_type_id", formObjIds.get(0));	
				formBasicInfo.setVal("FORM_VALIDATION",true);
				// Saved through a writer built on svReader, so the insert goes over the reader's
				// connection.
				svw.saveObject(formBasicInfo);
			}
		} 
		finally{
			if(svw != null){
				svw.release();
			}
		}
		return null;
	}
	
	
	/**
	 * Copies the first posted value for fName onto objToReturn, converted by field type, then
	 * handles the OBJECT_ID and PKID fields specially. A missing key leaves the field unset. The
	 * return value is 0 whenever the method completes; bad input surfaces as an exception instead.
	 */
	public static Long loadDataFromPopUp( DbDataObject objToReturn, MultivaluedMap<String,String> formVals, String fType, String fName){		
		Object obj = null;
	
		if (formVals.get(fName) != null) {
			if ((fType.equals("NVARCHAR"))) {
				List<String> formVal = formVals.get(fName);
				obj = formVal.iterator().next();				
				objToReturn.setVal(fName, obj);
			} else if (fType.equals("NUMERIC")) {
				List<String> tvl = formVals.get(fName);								
				String strVal = tvl.iterator().next();
				if (strVal != null) {
					if (!strVal.equals("")) {	
						Long longValue = Long.valueOf(strVal);
						
						if(longValue == null){
							longValue = 0L;
						}
						
						objToReturn.setVal(fName, longValue);
					}
				}
			}else if (fType.equals("BOOLEAN")) {
				List<String> tvl = formVals.get(fName);								
				String strVal = tvl.iterator().next();
				if (strVal != null) {
					// BOOLEAN takes only one-character values: "1" becomes true, any other single
					// character such as "0" becomes false, and longer text like "true" is ignored.
					if (!strVal.equals("") &&  strVal.length() <= 1 ) {
						Boolean boolValue = strVal.equals("1");						
						objToReturn.setVal(fName, boolValue);
					}
				}
			} else if ((fType.equals("TIMESTAMP")) || (fType.equals("TIME")) || (fType.equals("DATE"))) {
				// Date and time values are stored as the raw posted text, in the datetimepicker
				// format configJqGrid sets when the value comes from that grid.
				List<String> tvl1 = formVals.get(fName);						
				String enteredDate = tvl1.iterator().next();	
												
				objToReturn.setVal(fName, enteredDate);
			}else{
				objToReturn.setVal(fName, formVals.get(fName).iterator().next());
			}
		}
				
		
		// For the OBJECT_ID field the id comes from the posted "id" key, which therefore has to be
		// present; blank or "_empty" gives object id 0.
		if(fName.equals("OBJECT_ID")){
			List<String> tvl1 = formVals.get("id");
			String val = tvl1.iterator().next();
			if(val != null && !val.equals("") && !val.isEmpty() && !val.equals("_empty")){
				Long objId = Long.parseLong(val.toString());
				objToReturn.setObject_id(objId);
			}else{
				objToReturn.setObject_id(0L);
			}
		}
		
		// PKID follows the same rule using its own key: blank or "_empty" gives 0.
		if(fName.equals("PKID")){
			List<String> tvl1 = formVals.get(fName);
			String val = tvl1.iterator().next();
			if(val != null && !val.equals("") && !val.isEmpty() && !val.equals("_empty")){
				Long objId = Long.parseLong(val.toString());
				objToReturn.setPkid(objId);
			} else {
				objToReturn.setPkid(0L);
			}
		}
		
		return 0L;
	}
	
	/**
	 * Creates an APPLICATION under a farmer for one application type, refusing a second
	 * application of the same type. An SvLock keyed by the farmer id is taken before the check and
	 * released in finally. Successful replies are "ok" directly followed by the new object id,
	 * e.g. "ok1234", without the ";" other endpoints use; any exception becomes a 500.
	 */
	@Path("createIpardApp/{session_id}/{farmerObjId}/{appTypeObjId}")
	@GET
	public Response createIpardApp( @PathParam ("session_id") String sessionId, @PathParam ("farmerObjId") Long farmerObjId,
			@PathParam ("appTypeObjId") Long appTypeObjId,
				@Context HttpServletRequest httpRequest) throws JSONException {
		DbDataObject object_toSave = new DbDataObject();
		Boolean canSaveApplication = true;
		
		SvWriter svWriter = null;
		SvReader svReader = null;
		
		try{
			svWriter = new SvWriter(sessionId);
			svReader = new SvReader(sessionId);
			SvLock.getLock(farmerObjId.toString(), true);
				
			DbDataArray applicationsForFarmer = svReader.getObjectsByParentId( farmerObjId, SvReader.getTypeIdByName("APPLICATION"), new DateTime(), 0, 0 );
			if(applicationsForFarmer!=null && applicationsForFarmer.getItems().size()>=1){
			    for (DbDataObject tempApp : applicationsForFarmer.getItems()) {
				// An existing application without APP_TYPE_ID blocks any new one, as does one
				// whose stored type equals appTypeObjId; returning from inside the loop still runs
				// finally, which releases the lock.
				if(tempApp.getVal("APP_TYPE_ID")==null || tempApp.getVal("APP_TYPE_ID").equals(appTypeObjId)){
					canSaveApplication = false;
					return Response.status(200).entity("err;" + I18n.getText("error.saveAppl_1")).type(MediaType.TEXT_PLAIN).build();
				}
			    }
			}   
			    
			if(true == canSaveApplication){
				object_toSave.setObject_type(SvReader.getTypeIdByName("APPLICATION"));
				object_toSave.setParent_id(farmerObjId);
				// The new application starts INPROGRESS and stays valid until svCONST.MAX_DATE.
				object_toSave.setDt_insert(new DateTime());
				object_toSave.setDt_delete(svCONST.MAX_DATE);
				object_toSave.setStatus("INPROGRESS");
	
				// A null or 0 type is refused before anything is saved.
				if(appTypeObjId != null && appTypeObjId != 0){
					object_toSave.setVal("APP_TYPE_ID", appTypeObjId);
				} else {
					return Response.status(200).entity("err;" + I18n.getText("error.saveAppl_11")).type(MediaType.TEXT_PLAIN).build();
				}
					svWriter.saveObject(object_toSave);
				}
		}catch (Exception e) {
			
				return Response.status(500).entity("err;Server error").type(MediaType.TEXT_PLAIN).build();
				
			
		} finally {
			// The lock is released only when svReader was created, which is also the only case in
			// which it was taken, since getLock runs after both constructors.
			if(svReader != null){
				SvLock.releaseLock(farmerObjId.toString());
				svReader.release();
			}
			if(svWriter != null){
				svWriter.release();
			}
		}
		
		return Response.status(200).entity("ok" + object_toSave.getObject_id().toString()).type(MediaType.TEXT_PLAIN).build();
	}	
	
	
	
	
	/**
	 * Answers whether any object of the named type matches the criteria; an unknown type name
	 * gives false without querying.
	 */
	public Boolean checkIfExists(String objectTypeName, DbSearch searchCriteria, SvReader svReader ) throws SvException{
		Boolean result = false;
		
		Long objectTypeId = SvReader.getTypeIdByName(objectTypeName);
		
		if(objectTypeId == null){
			return result;
		}
		
		DbDataArray dbArray = svReader.getObjects(searchCriteria, objectTypeId, null, 0, 0);
		if(dbArray.getItems().size() > 0){
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Builds the jqGrid JavaScript for the forms of one measure (support type) and one button
	 * category bttClicked. It gathers matching form types, collects their columns into finFields,
	 * then hands the column list and URL context to configJqGrid. Only the last form type
	 * processed decides the grid's label code, title and category; with no matching form type the
	 * body is empty.
	 */
	@Path("/getJqGridConfigDoc/{session_id}/{measure_id}/{applicant_id}/{application_id}/{user_type}/{table_id}/{pager_id}/{is_master}/{bttClicked}/{grid_height}")
	@GET
	@Produces("application/javascript;charset=utf-8")
	public Response getJqGridConfigDoc(@PathParam("session_id") String sessionId,
									@PathParam("measure_id") Long measure_id, @PathParam("applicant_id") Long applicant_id, 
									@PathParam("application_id") Long application_id,
									@PathParam("user_type") String user_type, @PathParam("table_id") String tableId, @PathParam("is_master") String isMaster,
									@PathParam ("pager_id") String pagerId, @PathParam("bttClicked") String bttClicked, @PathParam("grid_height") String grid_height, @Context HttpServletRequest httpRequest) throws JSONException {
		
		DbDataObject formObject  = null;
		String retvalString = "";
		SvReader dbu = null;
		DbDataArray finFields = new DbDataArray();
					
		try {
			dbu = new SvReader(sessionId);
			
			DbDataArray itAppTypeObjFLD = new DbDataArray();
			DbDataArray itSuppTypeObjFLD = new DbDataArray();
			DbDataArray itFormTypeObjFLD = new DbDataArray();
						
			// Links used by the query: support type to application type, and form type to support
			// type.
			DbDataObject linkMeasureAndAppType = SvCore.getLinkType("LINK_SUPPORT_TYPE_WITH_APP_TYPE",
					dbu.getTypeIdByName("SUPPORT_TYPE", null),
					dbu.getTypeIdByName("APPLICATION_TYPE", null));
			
			Long formTypeId = 63L;
					
			DbDataObject linkSuppTypeAndFormType = SvCore.getLinkType("FORM_TYPE_PARENT",
					formTypeId, dbu.getTypeIdByName("SUPPORT_TYPE", null));
			
			// Descriptor objects for the application-type, support-type and form-type tables;
			// their object ids supply the field lists, and they serve as the table arguments of
			// the query items.
			DbDataObject dbtApplicationType = dbu.getObjectById(dbu.getTypeIdByName("APPLICATION_TYPE", null), 50L, null);
			
			DbDataObject dbtSuppType = dbu.getObjectById(dbu.getTypeIdByName("SUPPORT_TYPE", null), 50L, null);
			DbDataObject dbtFormType = dbu.getObjectById(63L, 50L, null);
					
			DbSearch dbSrchSuppType = new DbSearchCriterion("OBJECT_ID",
					DbCompareOperand.EQUAL, measure_id);	
			
			
			itAppTypeObjFLD = dbu.getFields(dbtApplicationType.getObject_id());	
			itSuppTypeObjFLD = dbu.getFields(dbtSuppType.getObject_id());		
			itFormTypeObjFLD = dbu.getFields(dbtFormType.getObject_id());	
			
			DbDataObject repoDbt = SvCore.getRepoDbt();
			DbDataArray repoDbtFields = SvCore.getRepoDbtFields();
			
			// The query filters form types to the clicked category and the support type to
			// measure_id.
			DbSearchCriterion dbs = new DbSearchCriterion("FORM_CATEGORY",
					DbCompareOperand.EQUAL, bttClicked);
						
			// Three joined query items: application type, support type reached over the reverse
			// link, and form type joined LEFT; only form type rows are returned.
			DbQueryObject itAppType = new DbQueryObject(repoDbt, repoDbtFields,
					dbtApplicationType, itAppTypeObjFLD, null, DbJoinType.INNER, linkMeasureAndAppType, LinkType.DBLINK_REVERSE, null);
		
			DbQueryObject itSuppType = new DbQueryObject(repoDbt, repoDbtFields,
					dbtSuppType, itSuppTypeObjFLD, dbSrchSuppType, DbJoinType.INNER, linkSuppTypeAndFormType, LinkType.DBLINK_REVERSE, null);
	
			DbQueryObject itFormType  = new DbQueryObject(repoDbt, repoDbtFields,
					dbtFormType, itFormTypeObjFLD, dbs, DbJoinType.LEFT,  null, LinkType.DBLINK_REVERSE, null);
			
			DbQueryExpression q = new DbQueryExpression();
					
			// add all the query items
			q.addItem(itAppType);
			q.addItem(itSuppType);
			q.addItem(itFormType);
	
			
			q.setReturnType(dbtFormType);
				
			//Return form types in list.
			DbDataArray ret = dbu.getObjects(q, null, null);
	
			// Form types whose parent is the measure are appended to the query result when their
			// FORM_CATEGORY equals bttClicked; for category "2" those whose LABEL_CODE contains
			// "ynd" are appended too, and such a type must then have a LABEL_CODE.
			DbDataArray temp_ret = dbu.getObjectsByParentId(measure_id, 63L, new DateTime(), 0, 0);
			if(!bttClicked.equals("1") && !bttClicked.equals("2"))
			{
				for (DbDataObject tempObj : temp_ret.getItems())
				{
					if(tempObj.getVal("FORM_CATEGORY")!=null){
						if (tempObj.getVal("FORM_CATEGORY").equals(bttClicked))
						{
							ret.addDataItem(tempObj);
						}
					}
				}	
			} else if(bttClicked.equals("1")) {
				for (DbDataObject tempObj : temp_ret.getItems()){
					if(tempObj.getVal("FORM_CATEGORY")!=null){
						if (tempObj.getVal("FORM_CATEGORY").equals(bttClicked)){
							ret.addDataItem(tempObj);
						}
					}
				}
			} else if(bttClicked.equals("2")){
				for (DbDataObject tempObj : temp_ret.getItems()){
					if(tempObj.getVal("FORM_CATEGORY")!=null){
						if (tempObj.getVal("FORM_CATEGORY").equals(bttClicked) || tempObj.getVal("LABEL_CODE").toString().contains("ynd"))
						{
							
							ret.addDataItem(tempObj);
						}
					}
				}
			}
			else
			{
				ret = temp_ret;
			}
			// A category longer than two characters is treated as "1" from here on, after it has
			// been used for filtering; "123" filters as "123" but builds a category-1 grid.
			if(bttClicked.length() > 2){
				bttClicked = "1";
			}
			
			if (ret.getItems().size() > 0) 
			{
				//GET the name of the fields from the repository
				DbDataArray repoFields = dbu.getObjectsByParentId(1L, 51L, null, 0, 0);
				repoFields.rebuildIndex("FIELD_NAME");
			    
				// Field definitions whose parent is object 65; only VALUE and FIRST_CHECK are
				// taken from them.
				DbDataArray formTableFields = dbu.getObjectsByParentId(65L, 3L, null, 0, 0);			
				DbDataArray formFields = null;				
								
				DbDataObject application = dbu.getObjectById(application_id, dbu.getTypeIdByName("APPLICATION", null), null);
				// The application's status later decides whether the grid is editable.
				String status = application.getStatus();
				DbDataArray finalSortedList  = new DbDataArray();
				String gridTitle = "";

				//On single measure load the fields of corresponding form types
				for (DbDataObject dbTmpForm : ret.getItems())
				{
					formObject = dbTmpForm;
					
					// Category-2 form types, and those with object id 0, skip the field lookup, so
					// formFields keeps the list loaded for an earlier form type. Every form type
					// must have FORM_CATEGORY set.
					if(formObject.getVal("FORM_CATEGORY").equals("2") || formObject == null ||formObject.getObject_id() == 0 ){
											
					} else {
						formFields = dbu.getObjectsByLinkedId(formObject.getObject_id(), 63L,
								"FORM_FIELD_LINK", 64L, false, null, 0, 0);
					}
					
					if(!bttClicked.equals("1"))
					{
						// For buttons other than "1", non-category-1 forms add the form type
						// LABEL_CODE column and the VALUE and FIRST_CHECK columns once each,
						// checked through the index before adding.
						if(!formObject.getVal("FORM_CATEGORY").equals("1"))
						{
							for (DbDataObject ft : itFormTypeObjFLD.getItems()) 
							{
								if(ft.getVal("FIELD_NAME").equals("LABEL_CODE"))
								{
									if (finFields.getItemByIdx("LABEL_CODE",ft.getParent_id()) == null)
									{
										finFields.addDataItem(ft);
										finFields.rebuildIndex("FIELD_NAME");
									}
								}
							}
		
		
						    for (DbDataObject dbtmp : formTableFields.getItems()) 
						    {
						    	String fldName = (String) dbtmp.getVal("FIELD_NAME");
								if(fldName.equals("VALUE")){
									if (finFields.getItemByIdx("VALUE") == null) {
									    finFields.addDataItem(dbtmp);
									}
								}
								
								if(fldName.equals("FIRST_CHECK")){
									if (finFields.getItemByIdx("FIRST_CHECK") == null) {
									    finFields.addDataItem(dbtmp);
									}
								}
							
					        }
						}
					
					}		
					// Unless the button or the form is category "2", the same three columns plus
					// all of the form's linked fields are added without a presence check, once per
					// form type.
					if(!(bttClicked.equals("2")) && !(formObject.getVal("FORM_CATEGORY").equals("2")) )
					{
					    for(DbDataObject ft : itFormTypeObjFLD.getItems())
						{
			        		if(ft.getVal("FIELD_NAME").equals("LABEL_CODE"))
			        		{		
			        			finFields.addDataItem(ft);	
			        		}
					    }
			        	for (DbDataObject dbtmp : formTableFields.getItems())
						{
					    	String fldName = (String) dbtmp.getVal("FIELD_NAME");
								if(fldName.equals("VALUE")){
						    	    finFields.addDataItem(dbtmp); 
								}
								if(fldName.equals("FIRST_CHECK")){
							    	finFields.addDataItem(dbtmp);
								}
						}
			        	for (DbDataObject dbtmp : formFields.getItems())
						{
			        		
						    finFields.addDataItem(dbtmp);	
					    }		        	
					}
					// The title is the translated label of the last form for button "1" and a
					// fixed caption for "2"; other buttons leave it empty.
					if (bttClicked.equals("1")){
						gridTitle = I18n.getText((String)formObject.getVal("LABEL_CODE"));
					
				    } else if(bttClicked.equals("2")){
				    	gridTitle = "Прилози за мерка";
				    }
				}
			
				String formCategory = "1";
				// The last form decides the category: a single-character FORM_CATEGORY other than
				// "1" means "2", and button "2" forces "2".
				if(!formObject.getVal("FORM_CATEGORY").equals("1")  &&  formObject.getVal("FORM_CATEGORY").toString().length()==1)
				{
					formCategory = "2";
				}
				
				if(bttClicked.equals("2")){
					formCategory = "2"; 
				}
				
				// The grid is built when the button is not "1" and the category is "2", or when
				// both are equal. Example: button "3" with a last form of category "3" gives
				// category "2", so the grid is built; button "1" with a last form of category "2"
				// builds nothing.
				if((!(bttClicked.equals("1")) && (formCategory.equals("2"))) || bttClicked.equals(formCategory))
				{
					// Columns are ordered by SORT_ORDER before configJqGrid sees them; colNames
					// and colModel keep this order.
					ArrayList<DbDataObject> tempSorted = finFields.getSortedItems("SORT_ORDER");
					
					for(DbDataObject dbtemp : tempSorted){
						finalSortedList.addDataItem(dbtemp);
					}
					
					retvalString = retvalString + configJqGrid(gridTitle,
							(String)formObject.getVal("LABEL_CODE"), SvCore.getRepoDbtFields(), finalSortedList,
							pagerId, sessionId, application_id, measure_id,applicant_id, user_type, tableId, bttClicked, status, grid_height);
				}
			}
		} catch (SvException e) {
			log4j.error(e);
			// Unlike the other endpoints, the 401 body here uses getMessage rather than the
			// formatted message.
			return Response.status(401).entity(e.getMessage()).build();
		} finally {
			if(dbu != null){
				dbu.release();
			}
		}		
		return Response.status(200).entity(retvalString).build();
	}

	/**
	 * Produces the complete grid script: a jqGrid options object built as JSON with Gson, into
	 * which JavaScript functions are spliced by replacing quoted placeholder strings, wrapped in a
	 * document-ready call and, for editable applications, followed by navigator setup. repoFields
	 * supply standard columns named by FIELD_NAME and finFields form columns named by LABEL_CODE.
	 * Category "1" edits whole rows through dialogs; other categories edit single cells;
	 * applications in SUBMITTED or CHANGED status get no navigator.
	 */
	public static String configJqGrid(String gridTitle,
			String formCode, DbDataArray repoFields, DbDataArray finFields,
			String pagerId, String sessionId, Long application_id, Long measure_id,
			Long applicant_id, String user_type, String tableId, String bttClicked, String app_status, String grid_height) {
		
		CodeList cl = null;
		String retvalString = "";
		try {
			
			// addRowParams sends _dokdata=FormData as an extra parameter with each added row.
			JsonObject addParams = new JsonObject();
			addParams.addProperty("useDefValues", true);
			JsonObject addParamsSub = new JsonObject();
			addParamsSub.addProperty("keys", true);
			
			JsonObject addParamsSub2 = new JsonObject();
			addParamsSub2.addProperty("_dokdata", "FormData");
			addParamsSub.add("extraparam", addParamsSub2);
			addParams.add("addRowParams", addParamsSub);
						
			JsonObject retJson = new JsonObject();
			retJson.addProperty("caption", gridTitle);
			
			retJson.addProperty("viewrecords", true);
			retJson.addProperty("sortorder", "asc");
			
			retJson.addProperty("loadonce", false);
			retJson.addProperty("datatype", "json");
			
			// The height is passed through as the text taken from the path.
			retJson.addProperty("height", grid_height);	
			
			// Up to 1000 rows are shown on a single page, and loadonce false makes the grid ask
			// the url again on each reload.
			retJson.addProperty("rowNum", 1000);
			retJson.addProperty("page", 1);
			retJson.add("addParams", addParams);
			retJson.addProperty("pager", "#" + pagerId);
			// A string placeholder, swapped for a JavaScript function after serialization because
			// JSON cannot hold functions.
			retJson.addProperty("beforeEditCell","{PH_BEFORECELLEDIT}");
			
			// Category "1" loads through the getFormData path without isGroup, which turns
			// category "1" into a label-prefix lookup of formCode, and saves whole rows to
			// saveObjectForm.
			if(bttClicked.equals("1")){
				retJson.addProperty("url", publicTriglavUrl + "cylenia/ApplicationServices/getFormData/" + sessionId
						+ "/" + application_id + "/" + measure_id + "/" + formCode + "/" + bttClicked);
				retJson.addProperty("saveurl",
						publicTriglavUrl + "cylenia/ApplicationServices/saveObjectForm/" + sessionId
								+ "/" + application_id + "/" + measure_id + "/"
								+ formCode);
				retJson.addProperty("editurl",
						publicTriglavUrl + "cylenia/ApplicationServices/saveObjectForm/" + sessionId
								+ "/" + application_id + "/" + measure_id + 
								"/" + formCode);
			}
			else{
				// Submitted or changed applications disable cell editing; otherwise each edited
				// cell is sent to cellurl on its own.
				if(app_status.equals("SUBMITTED") || app_status.equals("CHANGED")){
					retJson.addProperty("cellEdit", false);
				} else {
					retJson.addProperty("cellEdit", true);
					retJson.addProperty("cellsubmit", "remote");
				}
				
				
				retJson.addProperty("url", publicTriglavUrl + "cylenia/ApplicationServices/getFormData/" + sessionId
				+ "/" + application_id + "/" + measure_id + "/" + formCode + "/" + bttClicked);
				// cellurl targets saveObjectFormSingleValue, which reads form.registered_value and
				// id from the posted cell data.
				retJson.addProperty("cellurl", publicTriglavUrl + "cylenia/ApplicationServices/saveObjectFormSingleValue/" + sessionId
						+ "/" + application_id + "/" + measure_id + "/" + formCode + "/");
			
			}
			

			JsonArray colModel = new JsonArray();
			JsonArray colNames = new JsonArray();

			
			//Columns from Document type
					
						
			for (DbDataObject obj : repoFields.getItems()) 
			{	
				// META_PKID is never shown; each other standard column starts from its
				// gui_metadata JSON, and metadata that does not parse is reported on standard
				// output and replaced by an empty object.
				if(!((String)obj.getVal("FIELD_NAME")).equals("META_PKID")){
					
					JsonObject jsCol  = null;
					if(obj.getVal("gui_metadata") != null){
						
						try{
						jsCol = (JsonObject) new JsonParser().parse(obj.getVal("gui_metadata").toString());
						} catch (Exception e) {
						System.out.println("BAD JSON METADATA FOR:" + obj.getVal("FIELD_NAME"));
						e.printStackTrace();
						jsCol = new JsonObject();
					} 
					}else{
						jsCol = new JsonObject();
							
					}
					if(obj.getVal("FIELD_NAME").equals("STATUS"))
						{	
							jsCol.addProperty("hidden", true);
						}
						else
					{
							JsonObject subObj = new JsonObject();
							subObj.addProperty("readonly", false);
							jsCol.add("editoptions", subObj);
						}
					String title = (String)obj.getVal("LABEL_CODE");
					Boolean IsNull = (Boolean)obj.getVal("IS_NULL");
					
					
					// A field with IS_NULL false is required and its title gets "*", so a
					// translation "Name" becomes "Name*"; IS_NULL must be set because it is
					// unboxed.
					if(!IsNull) title = I18n.getText(SvConf.getDefaultLocale(),title) + "*";
					else title =  I18n.getText(SvConf.getDefaultLocale(), title);
					
					// A missing translation adds a JSON null so colNames stays aligned by position
					// with colModel, which jqGrid pairs index by index.
					if (title == null)
						colNames.add(new JsonNull());
					else colNames.add(new JsonPrimitive(title));
					jsCol.addProperty("name", (String)obj.getVal("FIELD_NAME"));
					jsCol.addProperty("index", (String)obj.getVal("FIELD_NAME"));
				
					colModel.add(jsCol);	
				}
			}
			
			//Columns from Measures Type	
			
			
			
			for (DbDataObject obj : finFields.getItems()) 
			{					
					// Form columns get the same metadata handling as above, then field-specific
					// options keyed on LABEL_CODE, which must be set.
					if(obj!=null){
						String metaJson = null;					
						if(obj.getVal("gui_metadata") != null)
							metaJson = (String)obj.getVal("gui_metadata");
										
					
						JsonParser parser = new JsonParser();
						JsonObject jsCol  = null;
						if(metaJson != null){
							
							try{
							jsCol = (JsonObject) parser.parse(metaJson);
							} catch (Exception e) {
							System.out.println("BAD JSON METADATA FOR:" + obj.getVal("FIELD_NAME"));
							e.printStackTrace();
							jsCol = new JsonObject();
						} 
						}else{
								jsCol = new JsonObject();
								
						}
										
						
						String title = (String)obj.getVal("LABEL_CODE");
						//Field specific settings and fixed select lists
						if(title.equals("form_type.short_description")){
						
							jsCol.addProperty("width", "905");
							jsCol.addProperty("readonly",true);
							jsCol.addProperty("editable", false);
						} else {
							jsCol.addProperty("editable", true);
						}
						
						// Fixed select lists in jqGrid's "key:label;key:label" format; each key
						// equals its label, so the stored value is the label text itself.
						if(title.equals("sop2016.m11.investment_info_sector") || (title.equals("sop2016.m13.investment_info_sector")) || (title.equals("sop2016.m32.investment_info_sector"))){
						
							JsonObject listvalue = new JsonObject();
							listvalue.addProperty("value", "Сектор за растително производство:Сектор за растително производство;Сектор сточарство:Сектор сточарство;Обработка и директен маркетинг на сопствено земјоделско производство на фарма:Обработка и директен маркетинг на сопствено земјоделско производство на фарма;" +
									"Производство на енергија од обновливи извори за сопствена потрошувачка:Производство на енергија од обновливи извори за сопствена потрошувачка");
							jsCol.addProperty("edittype", "select");
				            jsCol.add("editoptions", listvalue);
				            jsCol.addProperty("formatter", "select");
						}
						if(title.equals("sop2016.m32.docsPublished.ff1")){
							
							JsonObject listvalue = new JsonObject();
							listvalue.addProperty("value", "Решение за основање на установа за социјална грижа на деца:Решение за основање на установа за социјална грижа на деца;Решение за основање на установа за социјална грижа на возрасни лица:Решение за основање на установа за социјална грижа на возрасни лица;Дозвола за емитување на локална радио програма, или дозвола за емитување на локална телевизиска програма:Дозвола за емитување на локална радио програма, или дозвола за емитување на локална телевизиска програма;Доказ за воспоставување на авто – кампови:Доказ за воспоставување на авто – кампови;Решение за градење / реконструкција на капацитети за производство на електрична енергија или/и топлина:Решение за градење / реконструкција на капацитети за производство на електрична енергија или/и топлина;Решение за најдобро рангиран понудувач за изградба на хидроцентрали:Решение за најдобро рангиран понудувач за изградба на хидроцентрали;Решение за најдобро рангиран понудувач на концесија за минерални суровини за производство на електрична енергија или топлина:Решение за најдобро рангиран понудувач на концесија за минерални суровини за производство на електрична енергија или топлина;Дозвола за вршење на енергетска дејност:Дозвола за вршење на енергетска дејност");
						    jsCol.addProperty("edittype", "select");
				            jsCol.add("editoptions", listvalue);
				            jsCol.addProperty("formatter", "select");
						}
						// The last option here is the "other" entry that saveObjectForm checks
						// before allowing a save.
						if(title.equals("sop2016.m11.line_items.item")){
							
							JsonObject listvalue = new JsonObject();
							listvalue.addProperty("value", "Трактор:Трактор;Приклучна механизација:Приклучна механизација;Систем за наводнување:Систем за наводнување;Повеќегодишни растенија:Повеќегодишни растенија;Опрема за берба:Опрема за берба;Опрема за контрола и заштита:Опрема за контрола и заштита;Опрема за одгледување на животни:Опрема за одгледување на животни;Градежни материјали и елементи:Градежни материјали и елементи;Опрема за постбербени активности:Опрема за постбербени активности;Опрема за производство на енергија:Опрема за производство на енергија;" +
							"Работи и услуги:Работи и услуги;Специјализирани транспортни резервоари и приколки:Специјализирани транспортни резервоари и приколки;Компјутерска опрема:Компјутерска опрема;Општи трошоци:Општи трошоци;Друго:Друго");
						    jsCol.addProperty("edittype", "select");
				            jsCol.add("editoptions", listvalue);
				            jsCol.addProperty("formatter", "select");
						}
						if(title.equals("sop2016.m13.line_items.item")){
							
							JsonObject listvalue = new JsonObject();
							listvalue.addProperty("value", "Машини и опрема за преработка на земјоделски производи:Машини и опрема за преработка на земјоделски производи;Опрема за производство на енергија:Опрема за производство на енергија;" +
									"Градежни материјали и елементи:Градежни материјали и елементи;Работи и услуги:Работи и услуги;Специјализирани транспортни возила и приколки:Специјализирани транспортни возила и приколки;Компјутерска опрема:Компјутерска опрема;Општи трошоци:Општи трошоци;Друго:Друго");
						    jsCol.addProperty("edittype", "select");
				            jsCol.add("editoptions", listvalue);
				            jsCol.addProperty("formatter", "select");
						}
						if(title.equals("sop2016.m32.line_items.item")){
							
							JsonObject listvalue = new JsonObject();
							listvalue.addProperty("value", "Повеќегодишни растенија:Повеќегодишни растенија;Машини и опрема за преработка на храна и пијалоци:Машини и опрема за преработка на храна и пијалоци;Машини и опрема за преработка на не-прехрамбени производи:Машини и опрема за преработка на не-прехрамбени производи;Машини и опрема за занаетчиски активности:Машини и опрема за занаетчиски активности;" +
									"Машини и опрема за обезбедување на услуги:Машини и опрема за обезбедување на услуги;Опрема за рурален туризам:Опрема за рурален туризам;Опрема за производство на енергија:Опрема за производство на енергија;Градежни материјали и елементи:Градежни материјали и елементи;Работи и услуги:Работи и услуги;Компјутерска опрема:Компјутерска опрема;Општи трошоци:Општи трошоци;Друго:Друго");
						    jsCol.addProperty("edittype", "select");
				            jsCol.add("editoptions", listvalue);
				            jsCol.addProperty("formatter", "select");
						}
						//Hide the status column
						if(title.equals("STATUS"))
						{
							jsCol.addProperty("hidden", true);
							jsCol.addProperty("editable", false);
						}
						
						if(title.equals("form.first_check"))
						{
							jsCol.addProperty("hidden", true);
						}
						
						// Category-1 grids hide the short description, registered value and first
						// check columns and make them read-only.
						if((bttClicked.equals("1")) && (title.equals("form_type.short_description") || title.equals("form.registered_value")|| title.equals("form.first_check")))
						{
							jsCol.addProperty("hidden", true);
							jsCol.addProperty("editable", false);
						}
						
						// From here title holds the translated text with "*" for required fields,
						// so the comparisons against translated captions below only match required
						// fields.
						Boolean IsNull = (Boolean)obj.getVal("IS_NULL");
						if(!IsNull) title = I18n.getText(SvConf.getDefaultLocale(),title) + "*";
						else title =  I18n.getText(SvConf.getDefaultLocale(), title);
						
						if (title == null)
							colNames.add(new JsonNull());
						else colNames.add(new JsonPrimitive(title));
						jsCol.addProperty("name", (String)obj.getVal("LABEL_CODE"));
						jsCol.addProperty("index", (String)obj.getVal("LABEL_CODE"));
						
						Long codeListId = (Long)obj.getVal("code_list_id");
						if (obj.getVal("FIELD_TYPE").equals("TIMESTAMP") || obj.getVal("FIELD_TYPE").equals("DATE"))
						{
							JsonObject subObj = new JsonObject();
							subObj.addProperty("dataInit", "{SVAROG_CAL_PH}");
							jsCol.add("editoptions", subObj);
						}
						// For these two captions the select is built from CODE_LIST_ID; for
						// populated-area and supplier fields each key is prefixed with SORT_ORDER
						// and "-", so sort order 3 with code "SK" gives "3-SK".
						if (title.equals("Населено место*") || title.equals("Добавувач*"))
						{
							Long codeListPopulated = (Long)obj.getVal("CODE_LIST_ID");
							if(codeListPopulated != null){
								
								JsonObject jsCodes = new JsonObject();
								JsonObject jsCodeEnclose = new JsonObject();
								// The CodeList is created on first need and reused for later
								// columns; finally releases it.
								if(cl == null)
									cl = new CodeList(sessionId);
								DbDataArray object = cl.getCodeListBase(codeListPopulated);
								
								for (DbDataObject objCodes: object.getItems())
								{					
									
									String key = (String) objCodes.getVal("CODE_VALUE");
									String value = (String) objCodes.getVal("LABEL_CODE");	
											
									value = I18n.getText(SvConf.getDefaultLocale(), value);
									
									if(obj.getVal("LABEL_CODE").equals("sop2016.m11.ff2.populated_area") || obj.getVal("LABEL_CODE").equals("sop2016.m12.ff2.populated_area") 
											|| obj.getVal("LABEL_CODE").equals("sop2016.m32.ff2.populated_area") )
									{
										key = objCodes.getVal("SORT_ORDER").toString() + "-" + key;
									}
									
									if(obj.getVal("LABEL_CODE").equals("sop2016.m11.line_items.supplier") || obj.getVal("LABEL_CODE").equals("sop2016.m13.line_items.supplier") 
											|| obj.getVal("LABEL_CODE").equals("sop2016.m32.line_items.supplier") )
									{
										key = objCodes.getVal("SORT_ORDER").toString() + "-" + key;
									}
									
						
							
									jsCodes.addProperty(key, value);
									jsCodes.addProperty(key, value);
							
								}
								jsCodeEnclose.add("value", jsCodes);
								jsCol.addProperty("edittype", "select");
					            jsCol.add("editoptions", jsCodeEnclose);
					            jsCol.addProperty("formatter", "select");
							}
						}
						// When code_list_id is set, a plain CODE_VALUE to translated-label map is
						// built, and its editoptions replace any set above, including the prefixed
						// ones.
						if(codeListId!=null)
						{

								JsonObject jsCodes = new JsonObject();
								JsonObject jsCodeEnclose = new JsonObject();
								if(cl == null)
									cl = new CodeList(sessionId);
								DbDataArray object = cl.getCodeListBase(codeListId);
								
								for (DbDataObject objCodes: object.getItems())
								{					
									
									String key = (String) objCodes.getVal("CODE_VALUE");
									String value = (String) objCodes.getVal("LABEL_CODE");	
											
									value = I18n.getText(SvConf.getDefaultLocale(), value);
						
							
									jsCodes.addProperty(key, value);
							
								}
								jsCodeEnclose.add("value", jsCodes);
								jsCol.addProperty("edittype", "select");
					            jsCol.add("editoptions", jsCodeEnclose);
					            jsCol.addProperty("formatter", "select");
							}
						if(title.equals("form_type.short_description"))
						{
							jsCol.addProperty("hidden", true);
						}
						JsonObject editRules  = new JsonObject();
						String labelCode = (String) obj.getVal("label_code");
						
						// The PKID column is added as is, without edit rules.
						if(labelCode.equals("PKID")){
							colModel.add(jsCol);
							
							
							continue;
						}
						
						//Section for validations of numeric fields;
						String fieldType = (String) obj.getVal("field_type");
						// Numeric fields get number validation; form.registered_value becomes a
						// 1/0 select, the value saveObjectFormSingleValue stores into VALUE.
						if(fieldType != null && fieldType.equals("NUMERIC"))
						{
								
							editRules.addProperty("number", true);
							editRules.addProperty("edithidden", true);
							
							jsCol.add("editrules", editRules);
							if(labelCode.equals("form.registered_value"))
							{
								JsonObject listvalue = new JsonObject();
								listvalue.addProperty("value", "1:Да;0:Не");
							    jsCol.addProperty("edittype", "select");
					            jsCol.add("editoptions", listvalue);
					            jsCol.addProperty("formatter", "select");
							}
							
						  colModel.add(jsCol);
						} else {
							colModel.add(jsCol);
						}
						
					}
			}	
			
			
			retJson.add("colNames", colNames);
			retJson.add("colModel", colModel);

			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			retvalString = gson.toJson(retJson);
			// The table and pager ids go into JavaScript strings below: written as JSON strings, without their quotes
			tableId = gson.toJson(tableId).replaceAll("^\"|\"$", "");
			// Only the outer quotes are stripped: a pager id pg"x becomes pg\"x after escaping.
			pagerId = gson.toJson(pagerId).replaceAll("^\"|\"$", "");
			
			// Shared by the edit and add dialogs: success only when the body is exactly "ok", as
			// saveObjectForm returns after saving; otherwise the body is shown as the error.
			String afterSubmit = ", afterSubmit:function(response,postdata)" + "{" +
			"if(response.responseText==\"ok\")success=true; else success = false;return [success,response.responseText]"+"}";
			String textFormater = ", errorTextFormat: function (response) {"+
			"return '<span class=\"ui-icon ui-icon-alert\" ' + "+
			"'style=\"float:left; margin-right:.3em;\"></span>' + "+
			"response.responseText;"+"}";
			
			String calJs = "function (elem) {$(elem).datetimepicker({timepicker:false, format: \""
					+ SvConf.getDefaultJSDateFormat() + "\" });}";

			// Replacing the quoted placeholder, quotes included, leaves a bare function in the
			// script; Gson writes these placeholders unescaped since they hold only braces,
			// letters and underscores.
			retvalString = retvalString.replace("\"{SVAROG_CAL_PH}\"", calJs);
			// This placeholder is not set in this method; it is replaced if it arrives through a
			// column's gui_metadata.
			retvalString = retvalString.replace("\"{SEL_ROW_PH}\"", "saveEdit");
			
			// Dialog settings for editing a row; the url is the same saveObjectForm target as
			// editurl.
			String editCfg = "{url: \""
					+ publicTriglavUrl + "cylenia/ApplicationServices/saveObjectForm/" + sessionId
					+ "/" + application_id + "/" + measure_id + "/" + formCode + "\"" + ",editCaption: \"ПРОМЕНИ\"" + ",recreateForm: true" + ",closeAfterEdit: true" + ",reloadAfterSubmit:true"
					+ ",closeAfterAdd: true" + ",bSubmit: \"Потврди\","
					+ "bCancel: \"Поништи\"," + "cData: \"Поништи\"" + afterSubmit
					+ textFormater + "}";
			
			
			String beforeCellEdit = "function (rowid, cellname, value, iRow, iCol)"
					+ "{ globalIRow=iRow; globalICol=iCol; }";
			retvalString = retvalString.replace("\"{PH_BEFORECELLEDIT}\"", beforeCellEdit);
			
			
			// Before an add is sent, values from page controls are copied into the post;
			// saveObjectForm reads only keys matching a linked field name, PKID or id, so these
			// extras are stored only when a field carries such a name.
			String addCfg = "{url: \""
						+ publicTriglavUrl + "cylenia/ApplicationServices/saveObjectForm/" + sessionId
						+ "/" + application_id + "/" + measure_id + "/" + formCode + "\"" + ",addCaption: \"НОВ ЗАПИС - *задолжителни полиња\"" + ",reloadAfterSubmit: true"
						+ ",closeAfterAdd: true" + ",bSubmit: \"Потврди\","
						+ "bCancel: \"Поништи\"," + "cData: \"Поништи\", " 
						+ "beforeSubmit: function(postdata, formid)" 
							+  "{"+ "postdata.ROOT_PARENT_ID = $('#pcall').find(\":selected\").text();"
								+  "postdata.PARENT_ID = $('#measureId').find(\":selected\").val();"
								+  "postdata.VALUE_ID = $('#measureId').find(\":selected\").text();"
										+ "postdata.SECTOR_MEASURE = $('#mesasureForSectorId').find(\":selected\").val();"
										+ "postdata.SECTOR_ID = $('#sectorId').find(\":selected\").val();"
										+  "postdata.SUBSECTOR_ID = $('#subSectorId').find(\":selected\").val();"

								+ "if(document.getElementById(\"courseValue\") !=  null)" + "{"
										+  "postdata.COURSE_VALUE = document.getElementById(\"courseValue\").innerHTML;"
										+ "}"
										+ "return[true,'']; }"
						+ afterSubmit
						+ textFormater
						+ "}";
				// Deletes post the selected row's id to deleteObject for type 65, which reads the
				// "id" key.
				String deleteCfg = "{url: \""
						+ publicTriglavUrl + "cylenia/ApplicationServices/deleteObject/" + sessionId
						+ "/" + 65L + "/\""
						+ ",caption: \"ИЗБРИШИ\"" + ",msg: \"Избриши го селектираниот ред ?\""
						+ ",bSubmit: \"Потврди\"" + ",bCancel: \"Поништи\""
						+ ",recreateForm: true" + ",closeAfterDelete: true"
						+ ",reloadAfterSubmit: true" + ",closeAfterDelete: true"
						+ "}";
				
				String strPager = "";
				//for jqgrid
				strPager = "jQuery('#"
							+ tableId
							+ "').jqGrid('navGrid', '#"
							+ pagerId
							+ "', "
							+ "{edit : true,"
							+ "add : true,"
							+ "del : true," + "search : false,"

							+ "pdf: false,"
							+ "alertcap: \"Известување !\",alerttext: \"Ве молиме селектирајте ред.\",viewtext: \"View\",closeOnEscape: true,edittext: \"Промени\",viewrecords: true,refreshtext: \"Освежи\",addtext: \"Додади\",deltext: \"Избриши\",},"
							+ editCfg + "," + addCfg + ", " + deleteCfg + ")";
				
				
				
				
				//for jqgrid
				String strPager1 = "jQuery('#"
						+ tableId
						+ "').jqGrid('navGrid', '#"
						+ pagerId
						+ "', "
						+ "{edit : false,"
						+ "add : false,"
						+ "del : false," + "search : false,"

						+ "pdf: false,"
						+ "alertcap: \"Известување !\",alerttext: \"Ве молиме селектирајте ред.\",viewtext: \"View\",closeOnEscape: true,edittext: \"Промени\",viewrecords: true,refreshtext: \"Освежи\",addtext: \"Додади\",deltext: \"Избриши\",},"
						+ editCfg + "," + addCfg + ", " + deleteCfg + ")";
				
				if(!strPager1.contains("saveCurrentEdit")){
					String saveCurrentEdit = "{ caption:\"Зачувај промени\", buttonicon:\"ui-icon-newwin\", onClickButton: function (){saveCurrentEdit();}, position: \"last\", title:\"\", cursor: \"pointer\"}";
					strPager1 = strPager1 + ".jqGrid('navButtonAdd','#" + pagerId + "'," + saveCurrentEdit + ")";
				}
					
								
				
				// Submitted or changed applications get only the grid; others also get the
				// navigator matching their edit mode.
				if(bttClicked.equals("1")){
					if(app_status.equals("SUBMITTED") || app_status.equals("CHANGED")){
						retvalString = "jQuery(document).ready(function() {$(\"#" + tableId + "\").jqGrid("
								+ retvalString + ");});";
					} else {
						retvalString = "jQuery(document).ready(function() {$(\"#" + tableId + "\").jqGrid("
								+ retvalString + ");" + strPager + "});";
					}
					
				} else {
					if(app_status.equals("SUBMITTED") || app_status.equals("CHANGED")){
						retvalString = "jQuery(document).ready(function() {$(\"#" + tableId + "\").jqGrid("
							+ retvalString + ");});";
					} else {
						retvalString = "jQuery(document).ready(function() {$(\"#" + tableId + "\").jqGrid("
								+ retvalString + ");" + strPager1 + "});";
					}
						
				
				}
				
			} catch (SvException e) {
			// A CodeList failure returns its message in place of the script.
			log4j.error(e);
			retvalString = e.getFormattedMessage();
			return retvalString;
		} finally {
			if (cl != null) {
				cl.release();
			}
		}

		return retvalString;
	}
	
	/**
	 * Joins the fixed parts with the empty ones, so the result is always "170101".
	 */
	public String genereteIpardAppId(){
		String result = "";
		String publicCodeId = "1701";
		String measure = "";
		String prioritySector = "";
		String subsector = "01";
		String sequence = "";
		
		result = publicCodeId + measure + prioritySector + subsector + sequence;
		
		return result;
	}
	
	/**
	 * Builds the submission result {"result": {RuleLabel, RuleStatus, TransitionStatus,
	 * TransitionMessage}, "actions_executed": [...]}. When TransitionStatus comes in true, error
	 * code and rule flags can turn it false with a message, each action result is parsed, and
	 * success is declared only if the code is 0, the rule passed and no action failed. errCodeMove
	 * must be non-null on that path because it is unboxed.
	 */
	public JSONObject generateJSON (Boolean TransitionStatus,String TransitionMessage, DbDataObject ruleExecuted, DbDataArray results,Boolean ruleStatus,Boolean ruleExecutionStatus,Long errCodeMove,SvReader dbu) throws SvException{
		JSONObject label = new JSONObject();
		
		Boolean actionStatus = true;
		
		JSONObject mainObj = new JSONObject();
		JSONArray ja = new JSONArray();
		String labelRule = "";
		String labelRuleCode = "";
		if(TransitionStatus){
			if(errCodeMove == -1017){
				TransitionStatus = false;
				TransitionMessage = "Немате привилегија да го извршите бараното дејствие ";
			}
			// Later checks override earlier messages: code -1017 with ruleStatus false ends with
			// the general error message.
			if(errCodeMove == -1000 || ruleStatus == false){
				TransitionStatus = false;
				TransitionMessage = "Настана грешка при поднесување. Ве молиме контактирајте го администраторот. ";
			}
			if(ruleStatus == true && ruleExecutionStatus == false){
				TransitionStatus = false;
				TransitionMessage = "Неуспешно извршување на проверки за поднесување ";
			}
				
			ArrayList <DbDataObject> listObject = results.getItems();
			for(DbDataObject dbo : listObject){
				Long action_id = (Long)dbo.getVal("action_id");
				Boolean currActionStatus = true;
				// Action definitions are loaded as type 68 valid now; their action_label is
				// translated for display.
				DbDataObject typeAction = dbu.getObjectById(action_id, 68L, new DateTime());
				String labelAction = (String)typeAction.getVal("action_label");
				String typeActionDesc = I18n.getText(SvConf.getDefaultLocale(), labelAction);
				String actionMessage = (String)dbo.getVal("result");
				String currActionStatusString = "";
				String resultMessage = "";
				
			
				// An action result starts with a three-letter status and a separator:
				// "NOK:missing" gives status false and message "missing"; "WRN" also counts as
				// failure. A result of four characters or fewer, such as "OK", keeps status true
				// and shows the transition message.
				if(actionMessage != null){
					if(actionMessage.length() >= 3){
						currActionStatusString = actionMessage.substring(0, 3);
					}
					if(currActionStatusString.equals("WRN")){
						actionStatus = false;
						currActionStatus = false;
					}
					if(currActionStatusString.equals("NOK")){
						actionStatus = false;
						currActionStatus = false;
					}
					if(actionMessage.length() > 4){
						resultMessage = actionMessage.substring(4,actionMessage.length());
					}else{
						resultMessage = TransitionMessage;
					}
				
					JSONObject jo = new JSONObject();
					jo.put("typeActionDesc", typeActionDesc);
					jo.put("actionStatus", currActionStatus);
					jo.put("actionMessage", resultMessage);
					
					ja.put(jo);
				
				}
			}
			
			// Success overrides any earlier message only when all three conditions hold.
			if(errCodeMove == 0 && ruleStatus == true && actionStatus == true){
				TransitionStatus = true;
				TransitionMessage = "  Поднесувањето беше успешно ";
			}
			
			labelRuleCode = (String) ruleExecuted.getVal("rule_label");
			labelRule =  I18n.getText(SvConf.getDefaultLocale(), labelRuleCode);
		
			label.put("RuleLabel",labelRule);
			label.put("RuleStatus",ruleExecutionStatus);
		} else {
			label.put("RuleLabel","");
			label.put("RuleStatus","");
		}

		label.put("TransitionStatus", TransitionStatus);
		label.put("TransitionMessage", TransitionMessage);
		
		mainObj.put("result", label);
		mainObj.put("actions_executed",ja);
		
		return mainObj;
	}
	
				
	/**
	 * Returns null when the application may be submitted, otherwise one translated error. It needs
	 * either a SUPPORT_CLAIM child with DCL above 0 or a category-1 form with value above 0, and
	 * then a basic-data form whose bank and phone fields pass the checks below.
	 */
	public String appNotEmpty(Long application_id, SvReader db) throws SvException {
		String errorMessage = null;
		Boolean hasMeasure = false;
		Boolean hasDocs = false;
		
		DbSearchCriterion dbParent = new DbSearchCriterion("PARENT_ID", DbCompareOperand.EQUAL, application_id);
		DbSearchCriterion dbHasValue = new DbSearchCriterion("DCL", DbCompareOperand.GREATER, 0);
		DbSearchExpression dbs = new DbSearchExpression();
		dbs.addDbSearchItem(dbParent);
		dbs.addDbSearchItem(dbHasValue);
		
		DbDataArray object = db.getObjects(dbs, SvReader.getTypeIdByName("SUPPORT_CLAIM"), null, 0, 0);
		
		DbSearchCriterion formCat = new DbSearchCriterion("form_category", DbCompareOperand.EQUAL, "1");
		DbSearchExpression formTypesDbs = new DbSearchExpression();
		formTypesDbs.addDbSearchItem(formCat);
		
		DbDataArray formTypes = db.getObjects(formTypesDbs,63L, null, 0, 0);
		
		ArrayList <Long> basicInfoFormId = new ArrayList<Long>();
		ArrayList <Long> formTypeIds = new ArrayList<Long>();
		
		
		// Category-1 form types split into the basic-data form and the rest; only the rest count
		// toward hasDocs.
		for(DbDataObject dbo : formTypes.getItems()){
			if (dbo.getVal("label_code") != null){
				if (!dbo.getVal("label_code").equals("mk.BasicDataFarmerDoc")) {
					formTypeIds.add(dbo.getObject_id());
				} else {
					basicInfoFormId.add(dbo.getObject_id());
				}
			}
		}
		
		DbSearchCriterion formValue = new DbSearchCriterion("value", DbCompareOperand.GREATER, 0);
		DbDataArray forms = db.getFormsByParentId(application_id, formTypeIds, formValue, null, true);
		
		if(object != null &&  object.getItems().size()>0){
			hasMeasure = true;
		}
		
		if(forms != null &&  forms.getItems().size()>0){
			hasDocs = true;
		}
		
		if(hasMeasure == false && hasDocs == false){
			errorMessage = I18n.getText("application.is_empty_error");
		} else {
			DbDataArray basicForms = db.getFormsByParentId(application_id, basicInfoFormId, formValue, null, true);
			if(basicForms != null && basicForms.getItems().size() > 0){
				//Check bank account, bank name and that at least one phone number is given
				boolean hasOnePhone = false;
				DbDataObject baseForm = basicForms.getItems().get(0);
				
				// Keys starting with MK.FF in any case are checked, but the comparisons below are
				// exact, so only upper-case keys match them. The bank account must be exactly 15
				// characters, e.g. "123456789012345"; the bank name needs at least 3, and at least
				// one phone field must exceed 2 characters.
				for(Map.Entry<String, Object>  fld : baseForm.getValues()){
					if(!fld.getKey().toUpperCase().startsWith("MK.FF")){
						continue;
					}
					
					if(fld.getKey().equals("MK.FF.BASICDATAFARMER.BANKACC")){
						if(fld.getValue().toString().length() != 15){
							errorMessage = I18n.getText("application.missing_bank_acc");
						}						
					} else if(fld.getKey().equals("MK.FF.BASICDATAFARMER.MOBILEPHONE") || fld.getKey().equals("MK.FF.BASICDATAFARMER.PHONE")){
							if(fld.getValue() != null && fld.getValue().toString().length() > 2){
								hasOnePhone = true;
							}
					} else if(fld.getKey().equals("MK.FF.BASICDATAFARMER.BANKNAME")){
						if(fld.getValue().toString().length() < 1){
							errorMessage = I18n.getText("application.missing_bank_acc");
						} else if(fld.getValue().toString().length() < 3){
							errorMessage = I18n.getText("application.missing_basic_info_wrong");
						}
					}
					
					// The first bank error stops the loop; missing_phone is assigned afterwards,
					// so it replaces that error when no phone was seen before the loop ended.
					if(errorMessage != null){
						break;
					}
				}
				
				if(!hasOnePhone){
					errorMessage = I18n.getText("application.missing_phone");
				}
				
			} else {
				errorMessage = I18n.getText("application.missing_basic_info");
			}
		}
										
		return errorMessage;									
	}
		
	/**
	 * Collects SUBMIT_DATE of the farmer's applications in status SUBMITTED or CHANGED, sorts the
	 * collected dates ascending and returns the first, or null when none was collected.
	 * SUBMIT_DATE must hold a DateTime, as set by submitApplication.
	 */
	public static DateTime findFirstDateOfSubmission(Long farmerId, SvReader dbu) throws SvException{
		DbDataArray applicationsForFarmer = dbu.getObjectsByParentId(farmerId, SvReader.getTypeIdByName("APPLICATION"), null, null, null);
		List<DateTime> arrDatesSubmission = new ArrayList<>();
		
		DateTime firstSubmittedDate = null;
		for (DbDataObject tempDbo : applicationsForFarmer.getItems()) {
			String status = tempDbo.getStatus();
			if(status != null){
				if (status.equals("SUBMITTED") || status.equals("CHANGED")) {
					DateTime currDate = (DateTime) tempDbo.getVal("SUBMIT_DATE");
					if(firstSubmittedDate != null){
						firstSubmittedDate = currDate;
					}
					if(currDate.isBefore(firstSubmittedDate)){
						firstSubmittedDate = currDate;
					}
					if(firstSubmittedDate != null){
						arrDatesSubmission.add(firstSubmittedDate);
					}
				}
			}
		}
		if(arrDatesSubmission != null && arrDatesSubmission.size() > 0){
			Collections.sort(arrDatesSubmission);
			if(arrDatesSubmission.get(0) != null){
				firstSubmittedDate = arrDatesSubmission.get(0);
			}
		} else {
			firstSubmittedDate = null;
		}
		
		return firstSubmittedDate;
	}
	
	
	/**
	 * True when the farmer has no submitted application, or when now is within 30 days of the
	 * earliest submission: a first submission on day 0 allows changes until day 30.
	 */
	public static Boolean checkIfApplicationCanBeAmmended(Long farmerId, SvReader dbu) throws SvException{
		Boolean result = false;
		DateTime veryFirstSubmittedDate = findFirstDateOfSubmission(farmerId, dbu);
		if(veryFirstSubmittedDate != null){
			DateTime deadline = veryFirstSubmittedDate.plusDays(30);
			if((new DateTime()).isBefore(deadline)){
				result = true;
			} else {
				log4j.info("Application can't be submmited. 30 days since its first submission has past.");
			}
		} else {
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Moves an application to SUBMITTED. Checker.checkIfApplicationFulfilled runs first and any
	 * non-empty text it returns is the reply; an application already SUBMITTED or in ADM_CTRL is
	 * refused. On success SUBMIT_DATE is stamped before the workflow move, then the writer and the
	 * reader are committed.
	 */
	@Path("/submitApplication/{session_id}/{application_id}")
	@GET
	@Produces({MediaType.APPLICATION_JSON+";charset=utf-8"})
	public Response submitApplication(@PathParam ("application_id") Long application_id, @PathParam ("session_id") String sessionId) {
		SvReader dbu = null;
		SvWriter svw = null;
		SvWorkflow svworkflow = null;
				
		JSONObject finalResult = new JSONObject();
		String retvalString = "";
		String transitionMessage = "";
		Boolean transitionStatus = true;
		
		try {
			dbu = new SvReader(sessionId);
			svw = new SvWriter(dbu);
			svworkflow = new SvWorkflow(dbu);
			// Auto-commit off keeps the date, the workflow move and the save in one unit until the
			// commits below.
			dbu.setAutoCommit(false);
			
			Checker check = new Checker();
			String appNotCompleted = check.checkIfApplicationFulfilled(sessionId, application_id);
			if(!appNotCompleted.equals("")){
				return Response.status(200).entity(appNotCompleted).build();
				
			}
			
			DbDataObject currAppDbo = dbu.getObjectById(application_id, SvReader.getTypeIdByName("APPLICATION"), null);
			DbDataObject currAppType = null;
			Long currAppTypeId = null;
			
			if(currAppDbo.getVal("APP_TYPE_ID") != null){
				currAppTypeId = Long.valueOf(currAppDbo.getVal("APP_TYPE_ID").toString());
				currAppType =  dbu.getObjectById( currAppTypeId, SvReader.getTypeIdByName("APPLICATION_TYPE"), null); 
			}
			
			DbDataArray appsForFarmer = dbu.getObjectsByParentId(currAppDbo.getParent_id(), SvReader.getTypeIdByName("APPLICATION"), null, 0, 0, null);
			DbDataArray appsForFarmerForAppType = new DbDataArray(); 
			for(DbDataObject tempApp: appsForFarmer.getItems()){
				Long tempAppTypeId = null;
				if(tempApp.getVal("APP_TYPE_ID") != null){
					tempAppTypeId = Long.valueOf(tempApp.getVal("APP_TYPE_ID").toString());
				}
				if(tempAppTypeId != null){
					if(tempAppTypeId.equals(currAppTypeId)){
						if(tempApp.getStatus().equals("SUBMITTED")){
							appsForFarmerForAppType.addDataItem(tempApp);	
						}
					}
				}
			}
			
			// transitionStatus is still true here, so this refuses exactly the SUBMITTED and
			// ADM_CTRL statuses.
			if(transitionStatus && (currAppDbo.getStatus().equals("SUBMITTED"))  || currAppDbo.getStatus().equals("ADM_CTRL") ){
				transitionStatus = false;
				transitionMessage = "err;" + I18n.getText("application.already_submitted");
				return Response.status(200).entity(transitionMessage).build();
			}
			
			Boolean isRulePass = true;
			Boolean isSuccess = true;
						
			if(transitionStatus &&	isSuccess && isRulePass){
				// The SUBMIT_DATE set here is what findFirstDateOfSubmission later reads to start
				// the 30-day amendment window.
				currAppDbo.setVal("SUBMIT_DATE", new DateTime());
				svworkflow.moveObject(currAppDbo, "SUBMITTED");
				svw.saveObject(currAppDbo);					
				svw.dbCommit();
				dbu.dbCommit();				

				retvalString = "ok;" + I18n.getLongText("app.app_submitted");
			}
			
	      	
		} catch (SvException e) {
			log4j.error(e);
			return Response.status(401).entity("err;" + e.getFormattedMessage()).build();
		} finally {
			if(svworkflow != null){
				svworkflow.release();
			}
			if(svw != null){
				svw.release();
			}
			if(dbu != null){
				dbu.release();
			}
		}
	
		return Response.status(200).entity(retvalString).build();	
	}
		
										
	/**
	 * Derives an age from a 13-character idNo whose first seven digits are day, month and a
	 * three-digit year; any other length gives null. A year part starting with 0 gets 2 prefixed
	 * and any other gets 1. Non-digit text throws ParseException; SimpleDateFormat is lenient by
	 * default, so an out-of-range day or month rolls over instead.
	 */
	public static String getAgeFromIdNo(String idNo)throws ParseException {	
		String result = null;
		String day ="";
		String month ="";
		String year ="";

	    System.out.println(idNo.length());
	    if(idNo.length() == 13){						
			day = idNo.substring(0, 2);
			month = idNo.substring(2, 4);														
			year = idNo.substring(4, 7);
			if((year.substring(0,1)).equals("0"))
			{
				year = "2" + year;
			}
			else 
			{
				year = "1" + year;
			}
			
			if(day.equals("") && (month.equals("")) && (year.equals(""))){
				return result;
			}	
		
			DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date birthday  = formatter.parse(year+month+day);
			System.out.println(birthday.toString());
			Date currentDate = new Date();
		
			int d1 = Integer.parseInt(formatter.format(birthday));
	        int d2 = Integer.parseInt(formatter.format(currentDate));
	        // Subtracting yyyyMMdd numbers and dividing by 10000 counts whole years: a difference
	        // of 310000 gives 31, while 309999 gives 30, as happens when this year's birthday is
	        // still ahead.
	        int age = (d2 - d1) / 10000;
	        System.out.println(age);	
	        result = String.valueOf(age);

	    }
		return result;
	}
	
	
	/**
	 * Deletes one object of type_id identified by the posted "id", as sent by the grid's delete
	 * dialog. The loaded object is serialized with toJson and rebuilt into a new DbDataObject,
	 * which is what deleteObject receives. Without an id nothing is deleted and the reply is still
	 * "success"; a non-numeric id throws NumberFormatException, which is not caught.
	 */
	@Path("/deleteObject/{session_id}/{type_id}")
	 	@POST
	 	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	 	public Response deleteObject(@Context HttpServletRequest httpRequest, @PathParam("session_id") String sessionId,
	 			@PathParam("type_id") Long typeId, MultivaluedMap<String, String> formVals) throws JSONException {
	 		SvReader db = null;
	 		SvWriter svw = null;
			try {
				db = new SvReader(sessionId);
		 		svw = new SvWriter(db);
				db.setAutoCommit(false);
				Object obj = null;
				System.out.println(formVals.toString());
				if (formVals.get("id") != null)  {
					List<String> getVal = formVals.get("id");
					obj = getVal.iterator().next();
					Long object_Id = Long.parseLong(obj.toString());
					Gson gson = new Gson();	
					DbDataObject object = db.getObjectById(object_Id, typeId, null);
					String result = gson.toJson(object.toJson());
					
					JsonObject jSobj2 = null;
					jSobj2 = gson.fromJson(result, JsonObject.class);
					DbDataObject db_obj = new DbDataObject();
					db_obj.fromJson(jSobj2);
					svw.deleteObject(db_obj);
					db.dbCommit();										
				}
				
			} catch (SvException e) {
	 			log4j.error(e);
	 			try {
	 				if(db != null)
	 					db.dbRollback();
	 			} catch (SvException e1) {
	 				return Response.status(401).entity(e1.getFormattedMessage()).build();
	 			}
	 			return Response.status(401).entity(e.getFormattedMessage()).build();
	 		} finally {
	 			if(db != null){
	 				db.release();
	 			}
	 			if(svw != null){
		 			svw.release();
		 		}
	 		}
	 			return Response.status(200).entity("success").build();
	 	}
}
