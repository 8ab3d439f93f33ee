/*
 * Creates and updates Svarog records: farmers, suppliers, screen-form support types, form types
 * (object type 63), form fields (object type 64) and labels (object type 54). Most methods follow
 * one pattern: look up an existing record through Reader, build a new DbDataObject if none is
 * found (or else change selected fields), then persist it with svWriter.saveObject. Helpers such
 * as SvReader, CodeList, SvSequence or SvLink are opened from the caller's writer and released in
 * finally blocks, except in createScreenForm, which uses the instances passed in. Creators of form
 * types and screen forms call createLabel after saving, and createFormField calls linkObjects to
 * tie a field to its form type.
 */
package cylenia;

import com.prtech.svarog.CodeList;
import com.prtech.svarog.SvConf;
import com.prtech.svarog.SvCore;
import com.prtech.svarog.SvException;
import com.prtech.svarog.SvLink;
import com.prtech.svarog.SvReader;
import com.prtech.svarog.SvSecurity;
import com.prtech.svarog.SvSequence;
import com.prtech.svarog.SvWriter;
import com.prtech.svarog.svCONST;
import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbSearch;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchExpression;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Keeps no state besides the static logger, so every method works only through the Svarog
 * instances passed in or those it opens and releases itself.
 */
public class Writer {

	final static Logger log4j = LogManager.getLogger(Writer.class.getName());
	//Metoda za dodavanje farmera u svarog
	
	public DbDataObject createIpardFarmer(String fic,String idNo,String taxNo,String firstName,String lastName,String gender,String ftype,String ftype_sop,String farm_address, String farm_munic,String farm_munic_code,String phone,String mail,String address,String dtBirth,String companyName,SvWriter svWriter) throws SvException{
		
		// Builds a new FARMER record from request strings and saves it. A parameter that is null
		// or the literal text "null" is left unset, so the record holds only the fields actually
		// supplied. Returns the saved object.
		Date dateOfBirth=null;
		DbDataObject ipard_farmer = new DbDataObject();
		
			ipard_farmer.setObject_type(SvReader.getTypeIdByName("FARMER"));
			ipard_farmer.setDt_insert(new DateTime());
			
			if(fic!=null && !fic.equals("null"))
				ipard_farmer.setVal("FIC", fic);
			
			
			if(idNo!=null && !idNo.equals("null")){
				ipard_farmer.setVal("ID_NO", idNo);
			}	
			if(ftype!=null && !ftype.equals("null")){
				// Any ftype other than "registered_firm" is stored as "P", and "registered_firm"
				// is stored as "G"; for example, "individual" gives "P".
				String ftypeDecoded="P";
				if(ftype.equals("registered_firm")) 
					ftypeDecoded = "G";
				ipard_farmer.setVal("FTYPE",ftypeDecoded);
			}
				
			if(farm_address!=null && !farm_address.equals("null"))
				ipard_farmer.setVal("FARM_ADDRESS", farm_address);
			
			if(farm_munic!=null && !farm_munic.equals("null"))
				ipard_farmer.setVal("FARM_MUNIC", farm_munic);
			
			if(farm_munic_code!=null && !farm_munic_code.equals("null"))
				ipard_farmer.setVal("FARM_MUNIC_CODE", farm_munic_code);
			
			if(phone!=null && !phone.equals("null"))
				ipard_farmer.setVal("PHONE", phone);
			
			if(mail!=null && !mail.equals("null"))
				ipard_farmer.setVal("MAIL", mail);
			
			if(address!=null && !address.equals("null"))
				ipard_farmer.setVal("ADDRESS", address);
			
			if(ftype_sop!=null && !ftype_sop.equals("null"))
				ipard_farmer.setVal("FTYPE_SOP", ftype_sop);
			
			if(firstName!=null && !firstName.equals("null"))	
				ipard_farmer.setVal("FNAME", firstName);
			
			if(lastName!=null && !lastName.equals("null"))
				ipard_farmer.setVal("SURNAME", lastName);
			
			if(gender!=null && !gender.equals("null"))
				ipard_farmer.setVal("GENDER", gender);
			
			if(taxNo!=null && !taxNo.equals("null")){
				ipard_farmer.setVal("TAX_NO", taxNo);
		    }		
			// A company name takes precedence over the personal name; otherwise FULL_NAME is the
			// first and last name joined by one space, so "first" and "last" give "first last".
			if(companyName!=null && !companyName.equals("null"))
				ipard_farmer.setVal("FULL_NAME", companyName);
			else if(firstName!=null && lastName!=null)
				ipard_farmer.setVal("FULL_NAME", firstName+" "+lastName);
			
			// The birth date is derived from the ID number, if present
			if (ipard_farmer.getVal("ID_NO") != null) {
				// A malformed ID number is only logged, and the farmer is still saved without
				// DT_BIRTH. An ID that is not 13 characters long also leaves DT_BIRTH unset,
				// because the helper then returns null.
				try {
					dateOfBirth = generateDtBirthFromIdNo(ipard_farmer.getVal("ID_NO").toString().trim());
				} catch (ParseException e) {
					log4j.error("Error in parsing Date format in generateDtBirthFromIdNo for ipard_farmer with idNo: " + ipard_farmer.getVal("ID_NO").toString());
				}
				if (dateOfBirth != null) {
					DateTime dtBirthConverted = new DateTime(dateOfBirth);
					ipard_farmer.setVal("DT_BIRTH",dtBirthConverted);
				}
			}
			
			ipard_farmer.setStatus("VALID");
			
			svWriter.saveObject(ipard_farmer, false);
			
		return ipard_farmer;
		
	}
	
	
	//Metoda za update farmera 
			
	public DbDataObject updateIpardFarmer(String ftype_sop, String idNo, String taxNo, String sessionId, SvWriter svWriter) throws SvException{
		// Finds an existing farmer by ID_NO or TAX_NO, sets its FTYPE_SOP, assigns a fresh
		// IPARD_NO from a sequence and saves it. When nothing matches, nothing is saved and the
		// returned object is a new empty DbDataObject rather than null, so callers must check its
		// contents.
		DbDataObject ipardFarmer = new DbDataObject();
		SvSecurity svSecurity = new SvSecurity();
		SvReader svReader = new SvReader(svWriter);
		SvSequence svs = new SvSequence(sessionId);
		
	//Pridobitev podatkov farmerja iz svarog
	// ce farmer ne obstaja otkazi
	
	try{
		 DbSearchExpression getFarmer = new DbSearchExpression();
	     DbSearchCriterion filterByIdNo = new DbSearchCriterion("ID_NO", DbSearchCriterion.DbCompareOperand.EQUAL, idNo);
	     DbSearchCriterion filterByTaxNo = new DbSearchCriterion("TAX_NO", DbSearchCriterion.DbCompareOperand.EQUAL, taxNo);
	     getFarmer.addDbSearchItem(filterByIdNo);
	        // The OR is set on the first criterion, so a record matching either the ID number or
	        // the tax number qualifies.
	        filterByIdNo.setNextCritOperand(DbSearch.DbLogicOperand.OR.toString());
	        getFarmer.addDbSearchItem(filterByTaxNo);
	     DbDataArray results = svReader.getObjects(getFarmer, SvReader.getTypeIdByName("FARMER"), new DateTime(), 0, 0);

	     if(results==null || results.getItems().size()==0){
	    	 log4j.info("Farmer for update not found.");
	    	 return ipardFarmer;
	     }
	     
	     // If several farmers match, only the first returned item is updated.
	     ipardFarmer = results.getItems().get(0);
	     ipardFarmer.setVal("FTYPE_SOP", ftype_sop);
	     
		// Each successful call draws a new value from the IPARD_NO sequence, even when the farmer
		// already has a number, and overwrites the stored one with its text form.
		Long seqId = svs.getSeqNextVal("IPARD_NO");

		ipardFarmer.setVal("IPARD_NO", seqId.toString());

		svWriter.saveObject(ipardFarmer, false);
		

		
	} finally{
		
		
		// The helpers opened above are released here on normal return, on exception and on the
		// early return when no farmer is found.
		if(svSecurity!=null)
			svSecurity.release();
		if(svReader!=null)
			svReader.release();
		if(svs!=null)
			svs.release();
	}

		
		return ipardFarmer;
		
}
	
	
	//Method for generating DtBirth field for farmer
	
	public static Date generateDtBirthFromIdNo(String idNo) throws ParseException{
		
		// Derives a birth date from a 13-character ID whose first seven characters are a two-digit
		// day, a two-digit month and the last three digits of the year. Any other length returns
		// null, and a null idNo throws NullPointerException on length().
		String day="";
		String month="";
		String year="";
		Date birthday = null;
		
		System.out.println(idNo.length());
		
		if(idNo.length()==13){
			day = idNo.substring(0, 2);
			month = idNo.substring(2, 4);
			year = idNo.substring(4, 7);
			
			// The leading year digit picks the century: "0" gives 2000s and anything else gives
			// 1900s. Example: "0101985450012" gives day "01", month "01" and year "985", then
			// "1985", so 1 January 1985; an ID starting "1503005" gives year "2005".
			if(year.substring(0,1).equals("0"))
			     year = "2"+year;
			else
			     year = "1"+year;
			
			if(day.equals("")&&month.equals("")&&year.equals("")){
		    	 log4j.info("The birth date from idNo can not be genrated!");
		    	 return null;
		    }
		          		
			// SimpleDateFormat is lenient by default, so out-of-range parts roll over (month "13"
			// becomes January of the next year) instead of failing. Non-digit text throws
			// ParseException to the caller.
			DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			 birthday = formatter.parse(year+month+day);
		}
		
		
	     return birthday;

	}
	
	
	
	//Method for generating document (field) for screen form
	public Boolean createYNdocument(Long screenFormId, String labelCode, String formCategory, String labelDescr, String labelLocaleId, SvWriter svWriter) throws SvException {
		// Creates a form type under screenFormId when none has this label code, with MULTI_ENTRY,
		// AUTOINSTANCE_SINGLE, MANDATORY_BASE_VALUE and SORT_ORDER all fixed at 1, plus its label.
		// Returns true only when a record was created; an existing record is moved under
		// screenFormId if needed, and the method returns false.
		Boolean result = false;
		SvReader svReader = new SvReader(svWriter);
		Reader reader = new Reader();
		
		try{ 
			
			
			DbDataObject documentObj = reader.getFormType(labelCode, svReader);
			// If the formType object already is in Svarog, with that label_code, than do not create another one.
			if(documentObj==null) {
				documentObj = new DbDataObject();
				documentObj.setStatus("VALID");
				documentObj.setObject_type(63L);
				documentObj.setDt_insert(new DateTime());
				// New records get the maximum delete date, giving them an open-ended validity.
				documentObj.setDt_delete(svCONST.MAX_DATE);
				documentObj.setParent_id(screenFormId);
				documentObj.setVal("LABEL_CODE", labelCode);
				documentObj.setVal("FORM_CATEGORY", formCategory);
				documentObj.setVal("MULTI_ENTRY", 1);
				documentObj.setVal("AUTOINSTANCE_SINGLE", 1);
				documentObj.setVal("MANDATORY_BASE_VALUE", 1);
				documentObj.setVal("SORT_ORDER", 1);
				svWriter.saveObject(documentObj, false);
				log4j.info("Object of type FORM_TYPE created with label_code:" + labelCode);
				// The label is written only together with a new form type; when the record already
				// exists, its label is left as is.
				createLabel(labelCode,labelDescr,labelLocaleId,svWriter); 
				result = true;
			 }
			else {
				// Keeps one record per label code: instead of creating a duplicate under a second
				// screen form, the existing one is moved to screenFormId.
				if (!documentObj.getParent_id().equals(screenFormId)) {
					documentObj.setParent_id(screenFormId);
					svWriter.saveObject(documentObj, false);
					log4j.info("Object of type FORM_TYPE with label_code" + labelCode + " already exists. Just the parent_id updated.");
				} else {
					log4j.info("Object of type FORM_TYPE with label_code" + labelCode
							+ " already exists."); 
				}
				
			}
		} finally {
			
			if(svReader!=null)
				svReader.release();
		}
		
		return result;
	}
	
	
	//Method for generating standard screen form
		public Boolean createStandardForm(Long formParentId,String labelCode,String formCategory,String labelDescr,String labelLocaleId,Boolean isMultiEntry,Boolean isAutoinstanceSingle,Boolean hasMandatoryBaseValue,Integer sortOrder,SvWriter svWriter) throws SvException{
			// Same create-if-absent flow as createYNdocument, but the flags and sort order come
			// from the caller. An existing record is left untouched, including its parent, and the
			// method returns true only when it created one.
			SvReader svReader = new SvReader(svWriter);
			Boolean result = false;
			Reader reader = new Reader();
			
			try {
				
				DbDataObject codeObject = reader.getFormType(labelCode, svReader);
				// If the formType object already is in Svarog, with that label_code, than do not create another one.
				if (codeObject == null) {
					codeObject = new DbDataObject();
					codeObject.setStatus("VALID");
					codeObject.setObject_type(63L);
					codeObject.setDt_insert(new DateTime());
					codeObject.setDt_delete(svCONST.MAX_DATE);
					codeObject.setParent_id(formParentId);
					codeObject.setVal("LABEL_CODE", labelCode);
					codeObject.setVal("FORM_CATEGORY", formCategory);
					codeObject.setVal("MULTI_ENTRY", isMultiEntry);
					codeObject.setVal("AUTOINSTANCE_SINGLE", isAutoinstanceSingle);
					codeObject.setVal("MANDATORY_BASE_VALUE", hasMandatoryBaseValue);
					codeObject.setVal("SORT_ORDER", sortOrder);
					svWriter.saveObject(codeObject, false);
					log4j.info("Object of type FORM_TYPE created with label_code:" + labelCode);
					createLabel(labelCode, labelDescr, labelLocaleId, svWriter);
					result = true;
				} else {
					log4j.info("Object of type FORM_TYPE with label_code" + labelCode + " already exists.");
				}
			
			}catch (Exception e) {
				// The stack trace is printed and the exception is rethrown unchanged, so the
				// caller still sees it; the finally block then releases the reader.
				e.printStackTrace();
				throw e;
			}
			finally{
				
				if(svReader!=null)
					svReader.release();
				
			}
			return result;
		}
		
		
	
	public void createFormField(SvWriter svWriter, String labelCode,String value_type, String codeListName, Boolean isNull, String formLabelCode, Long sortOrder,String gui_meta_data) throws SvException{
		// Creates a form field with label code labelCode and links it to the form type whose
		// LABEL_CODE is formLabelCode. It logs and does nothing when a field with labelCode
		// already exists or when that form type is missing.
		Reader reader = new Reader();
		CodeList cdlist = new CodeList(svWriter);
		SvReader svReader = new SvReader(svWriter);
		
		try {
			//Ukoliko u bazi vec postoji polje sa istim labelCode parametrom.
			DbDataObject formFieldObj = reader.getFormFieldType(labelCode, svReader);
			if (formFieldObj!=null) {
				log4j.info("Object of type FORM_FIELD_TYPE with label_code:" + labelCode + " already exists.");
				return;
			}
			formFieldObj = new DbDataObject();
			// The form type is looked up before anything is saved, so a missing form type stops
			// the method before the field is stored.
			DbDataObject formTypeObject = reader.searchForObject(63L, "LABEL_CODE", formLabelCode,svReader);
			if (formTypeObject==null) {
				log4j.info("Object of type FORM_TYPE with label_code:" + labelCode + " does not exists.");
				log4j.info("Object of type FORM_FIELD TYPE with label_code:" + labelCode + " was not installed.");
				return;
			}
			
			formFieldObj.setObject_type(64L);
			if (labelCode!=null)
				formFieldObj.setVal("LABEL_CODE", labelCode);
			if (value_type!=null)
				formFieldObj.setVal("FIELD_TYPE", value_type);
			
			if(codeListName!=null){
				// The code list is matched by category name in the default locale, and the first
				// entry equal to codeListName supplies CODE_LIST_ID. HashMap order is unspecified,
				// so with duplicate names the chosen ID is arbitrary; with no match, the field is
				// saved without CODE_LIST_ID.
				HashMap<Long, String> cats = cdlist.getCodeCategoriesId(SvConf.getDefaultLocale());
				for (Map.Entry<Long, String> ent : cats.entrySet()) {
					if (ent.getValue()!=null && ent.getValue().equals(codeListName)) {
						formFieldObj.setVal("CODE_LIST_ID", ent.getKey());
						break;
					}
				}	
			}
			if (sortOrder!=null)
				formFieldObj.setVal("SORT_ORDER", sortOrder);
			if (isNull!=null)
				formFieldObj.setVal("IS_NULL", isNull);
			if (gui_meta_data!=null)
				formFieldObj.setVal("GUI_METADATA", gui_meta_data);
			
				
			// Saving comes first so the field exists when linkObjects ties it to its form type.
			svWriter.saveObject(formFieldObj, false);
			
			linkObjects(formTypeObject,formFieldObj,"FORM_FIELD_LINK","link form with form_field",svWriter);
			
		}finally{
			if(svReader!=null)
				svReader.release();
			if(cdlist!=null)
				cdlist.release();
		}
			
	}
	
	public void linkObjects(DbDataObject obj1,DbDataObject obj2, String linkType,String linkNote,SvCore baseSvarogInst) throws SvException{
		// Links obj1 to obj2 with the named link type through a short-lived SvLink built on the
		// caller's instance, which is released even when linking throws.
		SvLink svLink = new SvLink(baseSvarogInst);
		try{
			svLink.linkObjects(obj1,obj2,linkType,linkNote,false);
		}finally{
			if(svLink!=null)
				svLink.release();
		}
	}
	
	public void createLabel(String labelCode, String labelDescr, String localeId,SvWriter svWriter) throws SvException{
		// Creates a label for labelCode in localeId if none exists. Otherwise it only refreshes
		// LABEL_TEXT, and only when the text differs and the new text is shorter than 200
		// characters.
		SvReader svReader = new SvReader(svWriter);
		Reader reader = new Reader();
		
		try{
			
			//Ukoliko u bazi vec postoji polje sa istim labelCode parametrom.
			DbDataObject labelObj = reader.getLabel(labelCode, localeId, svReader);
			if (labelObj == null) {
				labelObj = new DbDataObject();
				labelObj.setStatus("VALID");
				labelObj.setDt_insert(new DateTime());
				labelObj.setDt_delete(svCONST.MAX_DATE);
				labelObj.setVal("label_code", labelCode);
				//If label is too long we split it on short and long description.
				if (labelDescr.length()<200)
					labelObj.setVal("label_text", labelDescr);
				else
					labelObj.setVal("label_text", labelDescr.substring(0, 198));
					
				if ((labelDescr.length()>200) && (labelDescr.length() <2000))
					labelObj.setVal("label_descr", labelDescr);
				
					
				labelObj.setObject_type(54L);
				labelObj.setVal("locale_id", localeId);
				
				svWriter.saveObject(labelObj, false);
			} else {
				// if label record exists and label_text is different from the label that is being reinstalled update db.
				String currLabelDescr = labelObj.getVal("LABEL_TEXT").toString();
				if(!currLabelDescr.equals(labelDescr)){
					//Label description can not be longer than 200 chars
					if (labelDescr.length() < 200) {
						labelObj.setVal("LABEL_TEXT", labelDescr);
						svWriter.saveObject(labelObj, false);
						log4j.info("Object of type LABEL updated with label_code" + labelCode);
				} 
				} else {
					log4j.info("Object of type LABEL with label_code:" + labelCode + " already exists.");
				}
			}
		}finally{
			if(svReader!=null)
				svReader.release();
		}
		
		
	}
	
	public void createLabelWithShortAndLongDescr(String labelCode, String shortDescr, String longDescr, String localeId,SvWriter svWriter) throws SvException{
		// Like createLabel, but the caller supplies a separate long description, which fills
		// label_descr whenever shortDescr is not itself between 200 and 2000 characters long.
		// Example: a 50-character shortDescr gives label_text = shortDescr and label_descr =
		// longDescr; a 500-character one gives a 198-character label_text and label_descr =
		// shortDescr.
		SvReader svReader = new SvReader(svWriter);
		Reader reader = new Reader();
		
		try{
			
			//Ukoliko u bazi vec postoji polje sa istim labelCode parametrom.
			DbDataObject labelObj = reader.getLabel(labelCode, localeId, svReader);
			if (labelObj == null) {
				labelObj = new DbDataObject();
				labelObj.setStatus("VALID");
				labelObj.setDt_insert(new DateTime());
				labelObj.setDt_delete(svCONST.MAX_DATE);
				labelObj.setVal("label_code", labelCode);
				//If label is too long we split it on short and long description.
				if (shortDescr.length()<200)
					labelObj.setVal("label_text", shortDescr);
				else
					labelObj.setVal("label_text", shortDescr.substring(0, 198));
					
				if ((shortDescr.length()>200) && (shortDescr.length() <2000))
					labelObj.setVal("label_descr", shortDescr);
				else
					labelObj.setVal("label_descr", longDescr);
					
				labelObj.setObject_type(54L);
				labelObj.setVal("locale_id", localeId);
				
				svWriter.saveObject(labelObj, false);
			} else {
				// if label record exists and label_text is different from the label that is being reinstalled update db.
				String currLabelDescr = labelObj.getVal("LABEL_TEXT").toString();
				if(!currLabelDescr.equals(shortDescr)){
					//Label description can not be longer than 200 chars
					if (shortDescr.length() < 200) {
						labelObj.setVal("LABEL_TEXT", shortDescr);
						svWriter.saveObject(labelObj, false);
						log4j.info("Object of type LABEL updated with label_code" + labelCode);
				} 
				} else {
					log4j.info("Object of type LABEL with label_code:" + labelCode + " already exists.");
				}
			}
		}finally{
			if(svReader!=null)
				svReader.release();
		}
		
		
	}

	// Creates the farmer with the given IPARD code, or updates the existing one
	public void importCustomFarmer(String ipardCode, String applicantFullName, String applicantAuth, String applicantType,String applicantSopType,String idNo,String idNoSubj,String address,String munic, String region,String dtBirth, SvWriter svWriter) throws SvException {
		// Finds the farmer by IPARD code. A new farmer is saved with the given values; an existing
		// one is saved only when at least one compared field changed.
		SvReader svReader = new SvReader(svWriter);
		Reader reader = new Reader();
		
		try {
			DbDataObject customFarmer = reader.getIpardApplicant(ipardCode, svReader);
			if (customFarmer == null) {
				customFarmer = new DbDataObject();
				customFarmer.setObject_type(SvReader.getTypeIdByName("FARMER"));
				customFarmer.setVal("IPARD_NO", ipardCode);
				customFarmer.setVal("FULL_NAME", applicantFullName);

				// applicantType is upper-cased and trimmed before it is compared with the two
				// literals, giving FTYPE "P" or "G"; any other value, or null, leaves FTYPE unset.
				if (applicantType != null && applicantType.toUpperCase().trim().equals("ФИЗИЧКО")) 
					customFarmer.setVal("FTYPE", "P");
					
				if (applicantType != null && applicantType.toUpperCase().trim().equals("ПРАВНО")) 
					customFarmer.setVal("FTYPE", "G");
				
				if(applicantSopType!=null)
					customFarmer.setVal("FTYPE_SOP", applicantSopType);
				
				// idNoSubj decides how the two numbers are stored. A trimmed length of 2 or less
				// puts idNo in ID_NO; a longer value goes to ID_NO and idNo moves to TAX_NO.
				// Example: idNoSubj "" keeps idNo as ID_NO, while a 13-digit idNoSubj makes idNo
				// the tax number. idNoSubj must not be null.
				if(idNoSubj.trim().length()<=2){
					customFarmer.setVal("ID_NO", idNo);
				}
				if(idNoSubj.trim().length()>2) {
					customFarmer.setVal("ID_NO", idNoSubj);
					customFarmer.setVal("TAX_NO", idNo);
				}
				if(address!=null)
					customFarmer.setVal("FARM_ADDRESS", address);
				
				svWriter.saveObject(customFarmer, false);
			} else {
				// IPARD_NO, FULL_NAME and FTYPE_SOP are replaced only when already set and
				// different, while FARM_ADDRESS is also filled in when empty. ID numbers and FTYPE
				// are not touched on update.
				Boolean hasUpdate = false;
				if (customFarmer.getVal("IPARD_NO")!=null && !customFarmer.getVal("IPARD_NO").toString().equals(ipardCode)) {
					customFarmer.setVal("IPARD_NO", ipardCode);
					hasUpdate = true;
				}
				if (customFarmer.getVal("FULL_NAME")!=null && !customFarmer.getVal("FULL_NAME").toString().equals(applicantFullName)) {
					customFarmer.setVal("FULL_NAME", applicantFullName);
					hasUpdate = true;
				}
				if (customFarmer.getVal("FARM_ADDRESS")==null || !customFarmer.getVal("FARM_ADDRESS").toString().equals(address)) {
					customFarmer.setVal("FARM_ADDRESS", address);
					hasUpdate = true;
				}
				if(customFarmer.getVal("FTYPE_SOP")!=null &&  !customFarmer.getVal("FTYPE_SOP").toString().equals(applicantSopType)) {
					customFarmer.setVal("FTYPE_SOP", applicantSopType);
					hasUpdate = true;
				}
				// Saving is skipped when nothing changed, so a repeated import of the same row
				// writes nothing.
				if(hasUpdate) {
					svWriter.saveObject(customFarmer, false);
				}
			}
		} finally {
			if (svReader != null)
				svReader.release();
		}
	}
	

	 public void createScreenForm(Long appTypeObjId,boolean is_base_measure,String screenForm_based_on,String category,String screenForm_code,String screenForm_subject, Double screenForm_minval, Double screenForm_maxval, String screenForm_ext_subject, String screenForm_descr, Boolean has_appendix,Boolean has_doc, int order, String screenForm_labelCode,String labelDescription,String labelLocaleId,long linkObjId, SvLink svLink, SvReader svReader, SvWriter svWriter) throws SvException {
         // Creates a support-type record only when no screen form exists for screenForm_labelCode;
         // an existing one is left unchanged. The reader, link and writer belong to the caller,
         // which must release them, because this method releases none.
         Reader reader = new Reader();
         DbDataObject tempScreenFormObj = reader.getScreenForm(screenForm_labelCode, svReader);
                 if (tempScreenFormObj==null) {
                 	tempScreenFormObj = new DbDataObject();
                     tempScreenFormObj.setObject_type(SvWriter.getTypeIdByName("SUPPORT_TYPE"));
                     tempScreenFormObj.setVal("IS_BASE_SUPP_TYPE", is_base_measure);
         			if (screenForm_based_on!=null)
         				 tempScreenFormObj.setVal("SUPPORT_BASED_ON", screenForm_based_on);
                     if (category!=null)
         				 tempScreenFormObj.setVal("CATEGORY", category);
                     if (screenForm_code!=null)
         				 tempScreenFormObj.setVal("SUPPORT_CODE", screenForm_code);
                     if (screenForm_subject!=null)
         			     tempScreenFormObj.setVal("SUPPORT_SUBJECT", screenForm_subject);
                     // SUPPORT_MINVAL is written even when null, and SUPP_TYPE_ORDER always takes
                     // order, unlike the null-guarded fields around them.
                     tempScreenFormObj.setVal("SUPPORT_MINVAL", screenForm_minval);
                     if (screenForm_maxval!=null)
                         tempScreenFormObj.setVal("SUPPORT_MAXVAL", screenForm_maxval);
         			if (screenForm_descr!=null)
         				tempScreenFormObj.setVal("SUPPORT_DESCR", screenForm_descr);
         			tempScreenFormObj.setVal("SUPP_TYPE_ORDER", order);
         			if (has_appendix!=null)
         				tempScreenFormObj.setVal("HAS_APPENDIX", has_appendix);
         			if (has_doc!=null)
         				tempScreenFormObj.setVal("HAS_DOC", has_doc);
         			if (screenForm_ext_subject!=null)
         				tempScreenFormObj.setVal("SUPPORT_EXTENDED_SUBJECT", screenForm_ext_subject);
         			if (screenForm_labelCode!=null)
         				tempScreenFormObj.setVal("OBJECT_LABEL_CODE", screenForm_labelCode);
         			// LABEL_CODE is built from a fixed prefix plus screenForm_code, separate from
         			// OBJECT_LABEL_CODE, which holds the label code used for the lookup.
         			tempScreenFormObj.setVal("LABEL_CODE", "supp_type.2016." + screenForm_code);
         			tempScreenFormObj.setParent_id(appTypeObjId);
 				// The record is saved before linking, so getObject_id() returns its new ID for the
 				// link to appTypeObjId made with linkObjId.
 				svWriter.saveObject(tempScreenFormObj, false);
 				log4j.info("Object of type FORM_TYPE created with label_code:" + screenForm_labelCode);
 				createLabel(screenForm_labelCode,labelDescription,labelLocaleId,svWriter);
         //link support type with measure
 				svLink.linkObjects(tempScreenFormObj.getObject_id(), appTypeObjId, linkObjId, null);
                 }
         }
	 
	 public void importSupplier(String name, String short_name, String tax_no, String id_no, SvWriter svWriter) throws SvException {
			// Finds the supplier by name and creates it with all four values if absent; otherwise
			// it saves only when a compared field changed.
			SvReader svReader = new SvReader(svWriter);
			Reader reader = new Reader();
			
			try {
				DbDataObject supplier = reader.getSupplier(name, svReader);
				if (supplier == null) {
					supplier = new DbDataObject();
					supplier.setObject_type(SvReader.getTypeIdByName("SUPPLIERS"));
					supplier.setVal("NAME", name);
					supplier.setVal("SHORT_NAME", short_name);
					supplier.setVal("TAX_NO", tax_no);
					supplier.setVal("ID_NO", id_no);
					log4j.info("Supplier: "+name+" was created!");
					svWriter.saveObject(supplier, false);
				} else {
					Boolean hasUpdate = false;
					// NAME, SHORT_NAME and ID_NO are replaced only when already set and different,
					// while TAX_NO is also filled in when empty.
					if (supplier.getVal("NAME") != null && !supplier.getVal("NAME").toString().equals(name)) {
						supplier.setVal("NAME", name);
						hasUpdate = true;
					}
					if (supplier.getVal("SHORT_NAME") != null && !supplier.getVal("SHORT_NAME").toString().equals(short_name)) {
						supplier.setVal("SHORT_NAME", short_name);
						hasUpdate = true;
					}
					if (supplier.getVal("TAX_NO")==null || !supplier.getVal("TAX_NO").toString().equals(tax_no)) {
						supplier.setVal("TAX_NO", tax_no);
						hasUpdate = true;
					}
					if (supplier.getVal("ID_NO") != null && !supplier.getVal("ID_NO").toString().equals(id_no)) {
						supplier.setVal("ID_NO", id_no);
						hasUpdate = true;
					}
					if(hasUpdate) {
						log4j.info("Supplier: "+name+" was updated!");
						svWriter.saveObject(supplier, false);
					}
				}
			} finally {
				if (svReader != null)
					svReader.release();
			}
		}
}
