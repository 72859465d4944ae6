package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

	public Color thColor = new Color( 0xDFEBF7 );
    public Color white = new Color(255,255,255);
    public Color advCriteriaHdrColor = new Color( 0xBBE3FD ); 
    public Color advCriteriaBorderColor = new Color( 0x95C4D9 );
    public Color advCriteriaNumberBgColor = new Color( 0xF0F7FF );
	
	public Font f0 = new Font(font,9,Font.NORMAL,Color.BLACK);
	public Font f1 = new Font(font,10,Font.NORMAL,Color.BLACK);
    public Font advCrieriaHeaderFont = new Font(font, 8, Font.BOLD,  new Color( 0x1C1668 ) );
    public Font advCriteriaFont = new Font(font, 7, Font.NORMAL, new Color( 0x003CAA ) );
    public Font advCriteriaSmallFont = new Font(font, 7, Font.NORMAL, new Color( 0x003CAA ) );
    public Font compliantFont = new Font(font, 9, Font.BOLD,new Color(0x509902));
    public Font violationFont = new Font(font, 9, Font.BOLD,new Color(0xcc0000));
    public Font compliantSmallFont = new Font(font, 7, Font.BOLD,new Color(0x509902));
    public Font violationSmallFont = new Font(font, 7, Font.BOLD,new Color(0xcc0000));
    

  /**
   * Return PdfPTable after constructing the advanced Criteria representation for the given rule.
   * Each criterion becomes a row of the table, and the result of each criterion is shown in the
   * compliant or violation font.
   */
    private PdfPTable getAdvancedCriteriaSummary(DataObject dobj, Long ruleId, HashMap ruleSummaryMap) throws Exception
    {
    	
    	String conditionDisp = " ";
    	String criteriaPattern = " ";
        HashMap successMap = (HashMap)ruleSummaryMap.get( "SUCCESS_MAP" ); //Failure and Success criteria are identified from the map..
         HashMap failureMap = (HashMap)ruleSummaryMap.get( "FAILURE_MAP" );
         
         // The outer table holds only one cell that spans all six columns and wraps the criteria
         // grid, so its own column widths only have to total the full width.
         PdfPTable blockTable = getPdfPTable(6, 100, 0, 0, 0);
     	 int[] wArr = {25,2,25,25,2,21};
     	 blockTable.setWidths(wArr);
     	 
    	        // Width weights 5,5,15,34,7,34 give the pattern and result columns about a third
    	        // of the width each.
    	        PdfPTable bChkResultTable = getPdfPTable(6, 100, 0, 0, 0); //Number | Operator | Condition | Pattern | Allowed Count | Result
    	        int[] setW = {5,5,15,34,7,34};
    	        bChkResultTable.setWidths(setW);
    	        bChkResultTable.getDefaultCell().setBorderColor(advCriteriaBorderColor);
    	        
    	        //Drawing headers.
    	        PdfPCell condnHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRule.Condition"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell patternHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRule.Pattern"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell resultHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Result"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell countHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.count"), advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        PdfPCell emptyHdrCell = getPdfPCell(new Phrase(" ", advCrieriaHeaderFont), advCriteriaHdrColor, advCriteriaBorderColor, 0.0f);
    	        
    	        //Setting header columns.
    	        emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthLeft(0.5f);
    	        emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(emptyHdrCell);
    	        
    	        emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthLeft(0.0f);
    	        emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
    	        emptyHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(emptyHdrCell);
    	        
    	        condnHdrCell.setBorderColorTop(advCriteriaBorderColor); condnHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(condnHdrCell);
    	        
    	        patternHdrCell.setBorderColorTop(advCriteriaBorderColor); patternHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(patternHdrCell);
    	        countHdrCell.setBorderColorTop(advCriteriaBorderColor); countHdrCell.setBorderWidthTop(0.5f);
    	        bChkResultTable.addCell(countHdrCell);
    	       
    	        // Only the last header cell gets a right border, which closes the box on the
    	        // right.
    	        resultHdrCell.setBorderColorTop(advCriteriaBorderColor); resultHdrCell.setBorderWidthTop(0.5f);
    	        resultHdrCell.setBorderColorRight(advCriteriaBorderColor); resultHdrCell.setBorderWidthRight(0.5f);
    	        bChkResultTable.addCell(resultHdrCell);
    	        
    	        int criCount = 0;
    	        //Construct and display each criteria row here..
			Iterator itr = dobj.getRows("NCMCompRuleCriteria", new Criteria(new Column("NCMCompRuleCriteria", "COMPRULE_ID"), ruleId, 0));
    	        while (itr.hasNext()) {
    	    	   
    	    	    Row criteriaRow = (Row)itr.next();
					String op = (String)criteriaRow.get("OPERATOR");
                    // An operator of "NA" prints as an empty operator cell; it is also joined into
                    // the criteria expression as an empty string.
                    if( op.equals( "NA" ) ){
                        op = "";
                    }
    	            Integer condition = (Integer)criteriaRow.get("CONDITION");
    	        // Only condition 80 means "should contain"; any other value, including one not
    	        // known, prints as "should not contain". A null CONDITION fails here when it is
    	        // unboxed.
    	        if (condition == 80) {
    	        	conditionDisp =  NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
    	        }
    	        else {
    	        	conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
    	        }
    	        String pattern = (String)criteriaRow.get("PATTERN");
    	        String matchingPattern=" ";
    	        // A pattern in neither map keeps the plain font and a blank result.
    	        Font resultFont = f0;
    	        if(successMap.containsKey(pattern)) {
					matchingPattern = (String)successMap.get(pattern);
					resultFont = compliantSmallFont;
    	        }else if(failureMap.containsKey(pattern)) {
					matchingPattern = (String)failureMap.get(pattern);
					resultFont = violationSmallFont;
    	        }
				String count = (String)criteriaRow.get("ALLOWED_COUNT");
				String countString = " ";
				// An allowed count of "0" leaves the count column blank; any other value prints as
				// "<n> time(s)". A null ALLOWED_COUNT fails here.
				if( !count.equals( "0" ) ) {
					countString = count + " time(s)";
				}
				
				Phrase resultDisplayPhrase = new Phrase( matchingPattern.toString(), resultFont );
				
					 // The row number starts at 1 and follows row order, not SEQUENCE_NO.
					 PdfPCell countCell = getPdfPCell( new Phrase( String.valueOf( criCount + 1), advCriteriaFont ), advCriteriaNumberBgColor, advCriteriaBorderColor, 0.0f );
					 PdfPCell opCell = getPdfPCell( new Phrase( op, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0.0f );
                    PdfPCell condnCell = getPdfPCell( new Phrase( conditionDisp, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0.0f );
                    PdfPCell patternCell = getPdfPCell( new Phrase( pattern, advCriteriaFont),Color.WHITE, advCriteriaBorderColor, 0.0f );
					PdfPCell allwedCountCell = getPdfPCell( new Phrase( countString, advCriteriaSmallFont), Color.WHITE, advCriteriaBorderColor, 0.0f );
    	            PdfPCell criResultCell = getPdfPCell( resultDisplayPhrase, Color.WHITE, advCriteriaBorderColor, 0.0f);
    	            
    	            countCell.setBorderColorLeft(advCriteriaBorderColor);
    	            countCell.setBorderWidthLeft(0.5f);
					bChkResultTable.addCell( countCell );
					 
					bChkResultTable.addCell( opCell );
    	            
    	            bChkResultTable.addCell(condnCell);
    	            bChkResultTable.addCell(patternCell);
					bChkResultTable.addCell( allwedCountCell );
    	            
    	            criResultCell.setBorderColorRight(advCriteriaBorderColor);
    	            criResultCell.setBorderWidthRight(0.5f);
    	            bChkResultTable.addCell(criResultCell);
    	            
    	            // Builds the expression from left to right, so every new criterion wraps
    	            // everything before it. With operators AND then OR, three rows give "( ( 1 AND
    	            // 2 ) OR 3 )". With no rows the expression stays a single space.
    	            if(criCount == 0){
						criteriaPattern = "1";
					}
					else {
						criteriaPattern = "( "+criteriaPattern+" "+op+" "+ (criCount+1) +" )";
					}
    	            criCount = criCount + 1;
    	        }
    	        
    	        PdfPCell criteriaPatternCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteria")+":"+criteriaPattern, advCriteriaFont), Color.WHITE, Color.WHITE, 0.0f);
    	        // Spans all six columns and has a top border, which closes the box under the last
    	        // criterion row.
    	        criteriaPatternCell.setColspan(6);
    	        criteriaPatternCell.setBorderColorTop(advCriteriaBorderColor);
    	        criteriaPatternCell.setBorderWidthTop(0.5f);
    	        criteriaPatternCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	        
    	        bChkResultTable.addCell( criteriaPatternCell );
    	        
    	        PdfPCell bChkResultTableCell = new PdfPCell(bChkResultTable);
				bChkResultTableCell.setColspan(6);
				bChkResultTableCell.setBorderColor(Color.WHITE);
				bChkResultTableCell.setPaddingLeft(8.0f);
				bChkResultTableCell.setPaddingRight(8.0f);
    	        blockTable.addCell(bChkResultTableCell);
        
    	        return blockTable;
    }
    
    /**
    * Return PdfPTable after constructing the Simple Criteria representation for the given rule.
    */
        private PdfPTable getSimpleCriteriaSummary(DataObject dobj, Long ruleId, HashMap ruleSummaryMap ) throws Exception
        {
            ArrayList ruleIdArr = new ArrayList();
            Criteria ruleCri = new Criteria(new Column("NCMCompRuleCriteria", "COMPRULE_ID"), ruleId, 0);
            PdfPTable minimizedTable =  getPdfPTable(1, 100, 0, 0, 0);
                    Iterator ruleIt = dobj.getRows("NCMCompRuleCriteria" , ruleCri );
                    while(ruleIt.hasNext()){
                        Row criteriaRow = (Row)ruleIt.next();
                        
                        Integer seqNo = (Integer)criteriaRow.get("SEQUENCE_NO");
                        String operator = (String)criteriaRow.get("OPERATOR");
                        Integer condition = (Integer)criteriaRow.get("CONDITION");
                        String pattern = (String)criteriaRow.get("PATTERN");
                        String allowedCnt = (String)criteriaRow.get("ALLOWED_COUNT");
                        // resultText is looked up by the whole pattern and is never used; results
                        // come from the per-line success and failure maps below.
                        String resultText = (String)ruleSummaryMap.get(pattern);
                        String conditionStr = null;
                        // Conditions other than 10, 20, 30 and 40 leave conditionStr null, and the
                        // label then shows the text "null".
                        switch(condition.intValue())
                        {
                            case 10: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainAll");
                                break;
                            case 20: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainAny");
                                break;
                            case 30: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainExact");
                                break;
                            case 40: conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainExact");
                                break;
                        
                        }

                            PdfPTable blockTable = getPdfPTable(6, 100, 0, 0, 0);
							int[] wArr1 = {25,2,25,25,2,21};
                            blockTable.setWidths(wArr1); // label | : | Criterion
                            PdfPCell colonCell = getPdfPCell(new Phrase(":", f1), white, white, 0.0f);

                            // ALLOWED_COUNT must be a decimal integer string, or parseInt throws
                            // and the whole summary fails. Zero leaves the count text blank.
                            Integer allowed_cnt = Integer.parseInt(allowedCnt);
							String countString = " ";
							if( allowed_cnt.intValue() != 0 ) {
								countString = allowedCnt+"  time(s).";
							}

							PdfPCell ruleCriteriaCell = getPdfPCell( new Phrase( NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteria"), f0), Color.white, Color.darkGray, 0.0f );
							// The value cell spans four columns; with the label and colon cells it
							// fills the six-column row.
							PdfPCell ruleCriteriaValCell = getPdfPCell( new Phrase( NmsUtil.GetString("jsp.commonstr.ConfigurationFile") + " " + conditionStr + " " + countString, f0), Color.white, Color.darkGray, 0.0f); //Configuration File should contain all of this text : any text

                            ruleCriteriaValCell.setColspan(4);
							ruleCriteriaValCell.setHorizontalAlignment( Element.ALIGN_LEFT );

							blockTable.addCell( ruleCriteriaCell );
							blockTable.addCell( colonCell );
							blockTable.addCell( ruleCriteriaValCell );

							PdfPTable criteriaTable = getPdfPTable(2, 100, 0, 0, 0);
							PdfPCell patternHdrCell = getPdfPCell(new Phrase( NmsUtil.GetString("jsp.commonstr.Pattern"), advCrieriaHeaderFont), advCriteriaHdrColor, Color.white, 0.0f);
							PdfPCell resultHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Result"), advCrieriaHeaderFont), advCriteriaHdrColor, Color.white, 0.0f);
                            patternHdrCell.setBorderColorLeft(white);
							resultHdrCell.setBorderColorRight(white);
                            criteriaTable.addCell(patternHdrCell);
							criteriaTable.addCell( resultHdrCell );

							// StringTokenizer skips empty tokens, so blank lines in the pattern
							// never get a row. A "\r" left before "\n" stays part of the line and
							// must match the map keys exactly.
							StringTokenizer strTok = new StringTokenizer(pattern,"\n"); // Lines are split on \n only.
							int lineNumber =1;
							while(strTok.hasMoreTokens()){
								String val = strTok.nextToken();
                                HashMap successMap = (HashMap)ruleSummaryMap.get( "SUCCESS_MAP" );
								HashMap failureMap = (HashMap)ruleSummaryMap.get( "FAILURE_MAP" );

                                PdfPCell phraseCell = getPdfPCell(new Phrase(val, advCriteriaFont ), new Color( 0Xf0f7ff ), new Color( 0Xf0f7ff ), 0.0f);
								    phraseCell.setBorderWidthLeft(0.0f);
                                    phraseCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

								// Here a failure is checked before a success, the reverse of the
								// advanced view, so a line in both maps shows as a violation. A
								// line in neither map adds no cells at all, so the two-column
								// table stays aligned.
								if(failureMap.containsKey(val)) {
										String value = (String)failureMap.get(val);
                                        Phrase vioPhrase = new Phrase( value, violationFont );
                                        PdfPCell criteriaVioCell = getPdfPCell( vioPhrase, new Color( 0Xcccccc ), new Color( 0Xf5f5f5 ), 0.0f);
                                        criteriaVioCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                                        criteriaTable.addCell(phraseCell);
										criteriaTable.addCell( criteriaVioCell );
								}else if(successMap.containsKey(val)) {
                                        String value = (String)successMap.get(val);
                                        Phrase compPhrase = new Phrase( value, compliantFont );
                                        PdfPCell criteriaCompCell = getPdfPCell( compPhrase, Color.WHITE, new Color( 0Xf5f5f5 ), 0.0f);
                                        criteriaTable.addCell( phraseCell);
										criteriaTable.addCell( criteriaCompCell );
								}
								// lineNumber is counted but never shown.
								lineNumber++;
							}

							// The pattern/result table spans the six columns of the block, below
							// the criteria label row.
							PdfPCell criteriaTableCell = getPdfPCell( criteriaTable, thColor, white, 0.0f );
                            criteriaTableCell.setColspan(6);
							criteriaTableCell.setBorderColor(Color.white);
							criteriaTableCell.setPaddingLeft(3.0f);
							criteriaTableCell.setPaddingRight(3.0f);

							blockTable.addCell(criteriaTableCell);

                            // minimizedTable has one column, so each criterion block becomes one
                            // full-width row. The white top border keeps stacked blocks from
                            // showing a double rule between them.
                            PdfPCell minimizedCell = getPdfPCell( blockTable, Color.WHITE, advCriteriaBorderColor, 0.0f );
                            minimizedCell.setHorizontalAlignment( Element.ALIGN_MIDDLE );
                            minimizedCell.setBorderColorTop(Color.WHITE);
                            minimizedTable.addCell(minimizedCell);
                    } //While Ends
                return minimizedTable;
        }

    
    /**
     * Collects what the compliance custom-report PDF needs: the report option, the devices the
     * user may see, the selected policies, rule groups or rules, and the rule and resource id
     * arrays. Any missing required input gives an empty map, not an exception.
     */
    private HashMap getComplianceCustomReportInfoData(HttpServletRequest request, Properties prop) throws Exception 
	{	
		HashMap detailsMap = new HashMap();
		String reportOptionDisplay = " ";
		String selDev = null;
		CustomReportUtil cru = CustomReportUtil.getInstance();
		ComplianceUtil ncu = ComplianceUtil.getInstance();
		Criteria complianceCriteria = null;
		ArrayList selectedNamesList = new ArrayList();
		long[] ruleArr = null;
		StringBuilder buff = new StringBuilder();
		HashMap res = new HashMap();
		
		String selectedNames = " ";
		// prop is replaced with the result of this call; the caller's Properties are not read
		// after this.
		prop  = CustomReportUtil.getCustomReportComplianceDetails(prop,"ID");
			// Only "Device" and "DeviceGroup" set selDev. Any other option leaves no devices
			// selected, so the resource count is 0.
			if(("Device").equals(prop.getProperty("reportoption")))	
			{
				 selDev = prop.getProperty("selecteddevices");
				 reportOptionDisplay = NmsUtil.GetString("ncm.customreports.specificdevices");
				 detailsMap.put("REPORT_OPTION", "SpecificDevices");
			}
			else if(("DeviceGroup").equals(prop.getProperty("reportoption")))	
			{
				String deviceGroupIdStr = prop.getProperty("selecteddevicegroup");
				if(deviceGroupIdStr == null)
				{
					logger.fine("Error in generating pdf report...  DeviceGroupId is null");
					// An empty map tells the caller there is nothing to render.
					return new HashMap();
				}
				Long deviceGroupId = Long.valueOf(deviceGroupIdStr);
				Long userId = getLoginId(request); 
			 	Properties props = CustomReportUtil.getAssociatedDevicesForDeviceGroup( deviceGroupId, userId );
			 	Map devMap = ( Map )props.get( "devices" );
			 	Set keySet = devMap.keySet();
			 	// A group with no devices leaves selDev null, which gives an empty device list
			 	// below.
			 	if(!keySet.isEmpty()){
			 		Object[] arrObj = keySet.toArray();
			 		selDev = NCMServerUtil.ObjectArrayToString( arrObj );
			 	
			 	}
			 	
				reportOptionDisplay = NmsUtil.GetString("ncm.customreports.devicegroup");
				detailsMap.put("DEVICEGROUP_NAME", NCMClientUtil.getInstance().getDeviceGroupName(deviceGroupId));
				detailsMap.put("REPORT_OPTION", "DeviceGroup");
			}
			
			List<String> selDevList = new ArrayList<>();
			List<Long> selLongDevices = new ArrayList<Long>();
			if(selDev!=null) {
				// selDev must be a comma-separated list of numeric ids; an empty or non-numeric
				// entry makes Long.valueOf throw.
				selDevList = new ArrayList<String>(Arrays.asList(selDev.split(",")));
				selLongDevices = selDevList.stream().map(s -> Long.valueOf(s)).collect(Collectors.toList());
			}

			// Keep only the devices the logged-in user may access
			List userResList = new ArrayList<>();
			// Access is checked against the login id from APIUtil, while the device-group lookup
			// above uses getLoginId(request).
			Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(APIUtil.getInstance().getLoginId()) );
			// If the user has no resource map, or an empty one, the selected devices are not
			// filtered at all.
			if ( (resourceMap != null) && (!resourceMap.isEmpty()) ) {
			   userResList = Arrays.asList( resourceMap.keySet().toArray() );
			 if( (selLongDevices != null) && (!selLongDevices.isEmpty())) {
				 // retainAll keeps only the ids present as keys in the resource map. This only
				 // works if those keys are Long values, because equals on a Long never matches
				 // other key types.
				 selLongDevices.retainAll(userResList);
			 }
			}
			
			// Names, count and id array are all taken from the filtered list, so they agree with
			// each other.
			String selectedDevices = CustomReportUtil.getResourceNamesFromID(selLongDevices);
			detailsMap.put("ALL_RESOURCENAMES", selectedDevices);
			long[] resIds = RESTApiQueryUtil.getInstance().getAslongArray(selLongDevices);
			
			int count = selLongDevices.size();
			detailsMap.put("RESOURCE_COUNT", count);
			
			detailsMap.put("REPORT_OPTION_DISPLAY", reportOptionDisplay);
			
			
			if(prop.get("selectedColumn")==null)
			{
	             logger.log(Level.SEVERE, "Exception in geting compliance customreport pdf"); 
	            return new HashMap();
			}
			
			ruleArr  = CustomReportUtil.getAssociatedRulesArrayOfCR(prop);
			
			if ( ruleArr == null || ruleArr.length == 0) {
				logger.log(Level.SEVERE, "EXCEPTION IN GENERATING PDF REPORT FOR CUSTOMREPORT -> Selected RuleId is null");
				return new HashMap();
			}
			
			String selectedColumn = (String)prop.get("selectedColumn");
			// The selected-column property must hold a long[] with at least one id; any other type
			// throws ClassCastException.
			if(prop.get(selectedColumn)==null || ((long[])(long[])prop.get(selectedColumn)).length<=0)
					{
				        logger.log(Level.SEVERE, "EXCEPTION IN GENERATING PDF fOr CustomReports.. SelectedColumns is null"+prop); 
						return new HashMap();
					}
			
			long[] selectedIds = (long[])(long[])prop.get(selectedColumn);
			detailsMap.put("selectedColumnValues", selectedIds);

			Properties selectedNamesProp = CustomReportUtil.getCustomReportComplianceDetails(prop,null);
			// A selectedColumn other than these three leaves selectedNamesList empty, so the names
			// show blank. COMPRULE_ID alone does not store "selectedColumn" in the map.
			if(selectedColumn.equals("COMPPOLICY_ID"))
			{
				detailsMap.put("selectedColumn", "COMPPOLICY_ID");
				detailsMap.put("COMPLIANCE_OPTION", NmsUtil.GetString("ncm.vct.Policies"));
				detailsMap.put("SELECTED_COMPLIANCE_OPTION_KEY", NmsUtil.GetString("ncm.commonstr.SelectedPolicies"));
				
				selectedNamesList = (ArrayList)selectedNamesProp.get("COMPPOLICY_NAME");
			}
			else if(selectedColumn.equals("COMPRULEGROUP_ID"))
			{
				detailsMap.put("selectedColumn", "COMPRULEGROUP_ID");
				detailsMap.put("COMPLIANCE_OPTION", NmsUtil.GetString("jsp.QuickLinks.RuleGroups"));
				detailsMap.put("SELECTED_COMPLIANCE_OPTION_KEY", NmsUtil.GetString("ncm.commonstr.SelectedRuleGroups"));
				selectedNamesList = (ArrayList)selectedNamesProp.get("COMPRULEGROUP_NAME");
			}
			else if(selectedColumn.equals("COMPRULE_ID"))
			{
				detailsMap.put("COMPLIANCE_OPTION", NmsUtil.GetString("jsp.QuickLinks.Rules"));
				detailsMap.put("SELECTED_COMPLIANCE_OPTION_KEY", NmsUtil.GetString("ncm.commonstr.SelctedRules"));
				selectedNamesList = (ArrayList)selectedNamesProp.get("COMPRULE_NAME");
			}
			// List.toString gives "[a, b]". Removing brackets, parentheses and braces turns it
			// into "a, b", but it also strips those characters from the names themselves.
			selectedNames = selectedNamesList.toString();
			selectedNames=selectedNames.replaceAll("[\\[\\](){}]","");
			detailsMap.put("SELECTED_COMPLIANCE_OPTION_VAL", selectedNames);
			detailsMap.put("RULES_ID_ARRAY", ruleArr);
			detailsMap.put("RESOURCES_ID_ARRAY", resIds);
		return detailsMap;
	}
}
