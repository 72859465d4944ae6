/*
 * Builds JFreeChart images (3D and flat stacked bars, a disk-usage pie, a percentage meter, and
 * stacked-area, area, line, two-series traffic and bar charts), saves each as a PNG through the
 * servlet utility's saveChartAsPNG, and writes the matching HTML image map to the given
 * PrintWriter when one is passed. Raw input arrives either as maps keyed by time or as a Vector of
 * Properties holding parallel Values and Times arrays. Dataset builders turn that input into
 * JFreeChart datasets and, for XY data, also work out per-series min, max, mean, last and
 * 95th-percentile figures plus legend entries. Area and line charts are built in two steps: an
 * info method fills a Map with the chart wrapper, the chart, width, height and legend properties,
 * and a create method removes those entries to render and save the image. The WithShape variants
 * alter the renderer between those two steps. Almost every public entry point catches exceptions
 * and returns null, so callers must treat null as a failed chart.
 */
package com.adventnet.me.opmanager.chart;

import com.adventnet.la.util.ProductBundle;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.Ellipse2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.ImageIcon;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPosition;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.imagemap.StandardToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.StandardURLTagFragmentGenerator;
import org.jfree.chart.imagemap.ToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.URLTagFragmentGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.time.DateRange;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.text.TextBlockAnchor;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;
import org.jfree.util.Rotation;

public class ChartGenerator
{
    /**
     * Loaded once when the class initialises; the no-data message below is read from it at the
     * same time.
     */
    private static ResourceBundle bundle = ProductBundle.getInstance().getBundle();
    /**
     * Shown by the 3D stacked bar plot when its dataset has no values.
     */
    private static String noData = bundle.getString("JFree.Chart.NoData");
    /**
     * Lazily created by getInstance. All chart methods are static, so the instance carries no
     * chart state.
     */
    private static ChartGenerator handle = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ChartGenerator getInstance() {
	    if ( handle == null ){
		    handle = new ChartGenerator();
	    }
      return handle;
    }

    /**
     * Builds the category dataset from the Date-keyed map using timeFormat, then hands off to the
     * 3D stacked bar overload that takes a ready dataset. With a null timeFormat the keys are
     * treated as Strings instead.
     */
    public static String generateStackedBarGraph3D ( Properties graphProp ,String[] seriesNames , Map dataMap,HttpSession session,PrintWriter out,String colors[],String rangeLabel,String catName,String timeFormat,HashMap linkMap)
    {
        CategoryDataset dataset = createCategoryDataset(seriesNames, dataMap, timeFormat );
        return generateStackedBarGraph3D(graphProp, seriesNames, dataset,session, out,colors,rangeLabel, catName,linkMap );
    }

    /**
     * With a format, every key of dataMap must be a Date and every value a Map from series name to
     * Number. The formatted date becomes the column label, so two times that format alike (for
     * example pattern "HH:mm" for 10:00 on two days) share one column and the later addValue
     * replaces the earlier value. Series missing from a time's map are left out, not zero-filled.
     * Column order follows the map's iteration order.
     */
    public static CategoryDataset createCategoryDataset( String[] seriesNames, Map dataMap,String timeFormat )
    {
        // The String-keyed builder used here zero-fills missing values and uses each key unchanged
        // as the column label, because axisCol is not "ShowTime".
        if (timeFormat == null ) { return createCategoryDataset ( seriesNames, dataMap,"",false); }
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // A new formatter on each call, so concurrent calls do not share SimpleDateFormat state.
        SimpleDateFormat sdf =new SimpleDateFormat(timeFormat);
        Date collectionTime=null;
        Map valMap=null;
        Number val=null;
        String eachName=null;
        Iterator it = dataMap.keySet().iterator();
        while (it.hasNext())
        {
            collectionTime =(Date)it.next();
            valMap = (Map)dataMap.get(collectionTime);
            for (int i=0;i<seriesNames.length;i++)
            {
                eachName = seriesNames [i];
                val = (Number)valMap.get(eachName);
                if ( val != null )
                { dataset.addValue (val,eachName, sdf.format (collectionTime) );                }
            }
        }
        return dataset;
    }

    /**
     * Returns {lower margin, upper margin} as fractions of the domain axis length, chosen by
     * column count. Fewer columns get wider margins, so a small number of bars sits near the
     * middle. For example, 5 columns give 0.15 and 0.2, 10 columns give 0.05 and 0.1, and 0 or 1
     * column gives 0.47 and 0.45.
     */
    private static double[] getWidths(int size){
        double[] widthArr = new double[2];
        if(size > 12){
            widthArr[0]=0.04;
            widthArr[1]=0.07;        
        }else if(size > 8 && size <= 12){
            widthArr[0]=0.05;
            widthArr[1]=0.1;
        }else if(size > 6 && size <= 8){
            widthArr[0]=0.1;
            widthArr[1]=0.1;
        }else if(size == 6){
            widthArr[0]=0.12;
            widthArr[1]=0.2;
        }else if(size == 5){
            widthArr[0]=0.15;
            widthArr[1]=0.2;
        }else if(size == 4){
            widthArr[0]=0.17;
            widthArr[1]=0.27;
        }else if(size == 3){
            widthArr[0]=0.25;
            widthArr[1]=0.27;
        }else if(size == 2){
            widthArr[0]=0.27;
            widthArr[1]=0.30;
        }else if(size <= 1){
            widthArr[0]=0.47;
            widthArr[1]=0.45;
        }
        return widthArr;
    }
    
    /**
     * Returns {y offset, x offset} in pixels for the 3D depth of the bars. The caller uses it only
     * above 14 columns. Above 25 gives 2, 15 through 24 gives 3, and every other value, including
     * exactly 25, gives 4.
     */
    private static double[] getOffSetWidth(int size){
        double[] widthArr = new double[2];
        if(size > 25){
            widthArr[0]=2;
            widthArr[1]=2;        
        }else if(size > 14 && size <= 24){
            widthArr[0]=3;
            widthArr[1]=3;
        }else{
            widthArr[0]=4;
            widthArr[1]=4;
        }
        return widthArr;
    }
    /**
     * Flat stacked bar variant. It builds the dataset the same way as the 3D path, prepares a
     * small-font category axis, and leaves rendering and saving to StackedBarChart.createChart,
     * whose result is returned as the file name.
     */
    public static String generateStackedBarGraph (String[] seriesNames, Map dataMap,HttpSession session,PrintWriter out,String colors[],String rangeLabel,String catName,String timeFormat,HashMap linkMap,int WIDTH,int HEIGHT )
    {
        CategoryDataset dataset = createCategoryDataset(seriesNames, dataMap, timeFormat );
        CategoryAxis catAxis = new CustomizedCategoryAxis(catName,2);
        catAxis.setTickLabelFont(new Font("Verdana",Font.BOLD,7));
        catAxis.setLabelFont(new Font("Verdana",Font.BOLD,9));
        // A category margin of 0.2 leaves a fifth of the axis length for the gaps between columns.
        catAxis.setCategoryMargin(0.2);
        StackedBarChart stBarChart = new StackedBarChart(catName,rangeLabel,null);
        stBarChart.setSeriesNames(seriesNames);
        stBarChart.setColors(colors);
        return stBarChart.createChart(session, out, linkMap,dataset,catAxis,WIDTH,HEIGHT);
    }

    /**
     * Renders the 3D stacked bar chart from a prepared dataset. Size, legend, label placement,
     * background image and output directory come from graphProp. The returned name is used both as
     * the PNG name and as the image map name. Any failure in setup or rendering is caught and
     * turns into a null return.
     */
    public static String generateStackedBarGraph3D( Properties graphProp, String[] seriesNames , CategoryDataset dataset,HttpSession session,PrintWriter out,String colors[],String rangeLabel,String categoryLabel,HashMap linkMap )
    {
        // The skin name picks the theme colours and the folder of the background images. It
        // defaults to this value when there is no session or the session has no "selectedskin"
        // attribute.
        String selectedSkin = "CreamyBlue";
		ThemeObject themeObject = null;
		// Without a session, a failing theme lookup is swallowed and themeObject stays null. The
		// later reads of its colours then throw inside the outer try, and the method returns null.
		if (session == null) {
			Properties sessionObject = new Properties();
			try {
				themeObject = ThemeObject.getInstance(selectedSkin);
			} catch (Exception e) {
			}
		} else {
			selectedSkin = ((String) session.getAttribute("selectedskin"));
			selectedSkin = (selectedSkin == null) ? "CreamyBlue" : selectedSkin;
			themeObject = ThemeObject.getInstance(selectedSkin);
		}

        // Image paths below are appended directly to this root with no separator added between
        // them.
        String OPM_HOME=NmsUtil.AIM_ROOT;
        int columnCount = dataset.getColumnCount ();
        // More than 16 columns switches this value to 2. It is passed to the domain axis created
        // below.
        int skipLabels = 1;
        if ( columnCount > 16 ) { skipLabels = 2;}
        
        // Default image size in pixels when graphProp has no WIDTH or HEIGHT. A non-numeric value
        // throws NumberFormatException, which the outer catch handles.
        int WIDTH = 395;
        int HEIGHT = 200;
        
        // "TOP" draws the category labels above the plot and "BOTTOM_OUT" reserves 70 pixels below
        // it. Any other value, or none, keeps the default placement.
        String categoryPosition = graphProp.getProperty("drawCategory");       
        String widthStr = graphProp.getProperty("WIDTH");
        String heightStr = graphProp.getProperty("HEIGHT");
        try{
            // The outer background image defaults to a path inside the current skin's image folder
            // unless BG_Image_Out is set.
            String outer_BG = graphProp.getProperty("BG_Image_Out",("webclient/common/images/" + selectedSkin + "/BG_Outline2.jpg"));
        if(widthStr != null)
            WIDTH = Integer.parseInt(widthStr);
        if(heightStr != null)
            HEIGHT = Integer.parseInt(heightStr);
        StackedBarChart combinedChart = new StackedBarChart(null,null,null);
        combinedChart.set3DEffect(true,true);
        combinedChart.setTitle((TextTitle)null);
        combinedChart.setPlotOutlineColor(new Color(Color.white.getRGB()));
        combinedChart.setBackground (new Color(Color.white.getRGB()));
        String showLegend = graphProp.getProperty("Legend");
        // get reads only the table's own entries, while getProperty also consults defaults. So a
        // "Legend" value that exists only in the defaults still removes the legend, and only an
        // own entry other than "false" keeps it.
        if(graphProp.get("Legend") == null || showLegend.equals("false"))
        combinedChart.setLegend(null);
        combinedChart.setPlotForegroundAlpha(1);
        combinedChart.setBackgroundImageAlpha(1);
        combinedChart.setEnabled(true);
        // The plot shows this text when the dataset holds no values.
        combinedChart.getCategoryPlot().setNoDataMessage(noData);
        // Set the background image
        ImageIcon bgIcon = new ImageIcon( OPM_HOME+outer_BG);
        Image bgImage = bgIcon.getImage();
        combinedChart.setBackgroundImage (bgImage);
        //Set plot background image
        ImageIcon icon = new ImageIcon(OPM_HOME +"webclient/common/images/"+ selectedSkin+ "/new_bg3.jpg");
        Image logo = icon.getImage();
        combinedChart.getCategoryPlot().setBackgroundImage (logo);
        //axis layout
        combinedChart.getCategoryPlot().setDataset(dataset);
        combinedChart.getCategoryPlot().getRangeAxis().setLabel(null);
        combinedChart.getCategoryPlot().getDomainAxis().setLabel(null);
        combinedChart.getCategoryPlot().setOutlinePaint(themeObject.wallColor);
        combinedChart.getCategoryPlot().setOutlineStroke(new BasicStroke((float)0));
        combinedChart.getCategoryPlot().setRangeGridlinesVisible(false);
        combinedChart.getCategoryPlot().setDomainGridlinesVisible(false);
        combinedChart.getCategoryPlot().setInsets(new Insets(8, 6, 6, 9));
        //transparency
        combinedChart.getCategoryPlot().setForegroundAlpha((float)1);
        //Range axis edit
        OpmanagerNumberAxis eva = new OpmanagerNumberAxis();
        eva.setTickAndLabelSpaceWithInPlot(true);
        combinedChart.getCategoryPlot().setRangeAxis(eva);
        //Domain axis edit
        OpmanagerCategoryAxis e2ca = new OpmanagerCategoryAxis(graphProp.getProperty("domainAxisLabel"),skipLabels);                    
        combinedChart.getCategoryPlot().setDomainAxis(e2ca);
        // topPosition is horizontal and is applied only in the "TOP" case. botPosition is rotated
        // by PI/4 (45 degrees) and is always set as the bottom label position.
        CategoryLabelPosition topPosition = new CategoryLabelPosition(RectangleAnchor.BOTTOM_LEFT,TextBlockAnchor.TOP_LEFT,TextAnchor.TOP_LEFT,0d);
        CategoryLabelPosition botPosition = new CategoryLabelPosition(RectangleAnchor.TOP,TextBlockAnchor.TOP_LEFT,TextAnchor.TOP_LEFT,(Math.PI/4));
        // For the vertical category plot this puts the value axis on the right side.
        combinedChart.getCategoryPlot().setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        // Read after setDomainAxis, so this is the custom axis created at 259.
        CategoryAxis domainAxis =combinedChart.getCategoryPlot().getDomainAxis();
        
        if(categoryPosition != null && categoryPosition.equals("TOP")){
            combinedChart.getCategoryPlot().setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);
            AxisSpace axSpace = new AxisSpace();
            axSpace.setTop(0.0);
            // A fixed top space of 0 keeps the plot from reserving extra room above itself when
            // the labels are moved to the top.
            combinedChart.getCategoryPlot().setFixedDomainAxisSpace(axSpace);
            // The negative offset pulls the top labels toward the bars.
            domainAxis.setCategoryLabelPositionOffset(-3);
            domainAxis.setTopCategoryLabelPosition(topPosition);
            combinedChart.getCategoryPlot().getRangeAxis().setUpperMargin(0.1);
        }else if(categoryPosition != null && categoryPosition.equals("BOTTOM_OUT")){
            AxisSpace axSpace = new AxisSpace();
            // A fixed 70-pixel band below the plot holds the rotated labels.
            axSpace.setBottom(70);
            combinedChart.getCategoryPlot().setFixedDomainAxisSpace(axSpace);        
        }
        //axis config 
        NumberAxis rangeAxis =(NumberAxis)(combinedChart.getCategoryPlot().getRangeAxis());  
        rangeAxis.setAxisLineVisible(false);
        rangeAxis.setTickLabelFont(new Font("Verdana",Font.BOLD,8));
        rangeAxis.setTickLabelPaint(themeObject.fontColor);
        rangeAxis.setTickLabelInsets(new Insets(8, 4, 2, 4));
        // A zero lower margin together with a lower bound of 0 makes the stacks start at the
        // baseline. The 0.1 upper margin leaves headroom above the tallest stack.
        rangeAxis.setLowerMargin(0.0);
        rangeAxis.setUpperMargin(0.1);
        rangeAxis.setLowerBound(0);
        // Worked example: 10 columns give a 5% lower margin and a 10% upper margin on the category
        // axis.
        double[] widthArr = getWidths(columnCount);
        domainAxis.setLowerMargin(widthArr[0]);
        domainAxis.setUpperMargin(widthArr[1]);
        domainAxis.setAxisLineVisible(false);
        // 0.32 of the axis length is shared out as the gaps between columns.
        domainAxis.setCategoryMargin(0.32);
        domainAxis.setTickLabelFont(new Font("Verdana", Font.BOLD,9));
        domainAxis.setTickLabelPaint(themeObject.fontColor);
        domainAxis.setLabelFont(new Font("Verdana" ,Font.BOLD,11));
        domainAxis.setLabelPaint(themeObject.fontColor);
        domainAxis.setBottomCategoryLabelPosition(botPosition);
        // The renderer receives the chart wrapper as well as a null first argument.
        OpmanagerStackedBarRenderer3D rend = new OpmanagerStackedBarRenderer3D(null,combinedChart);
        rend.setFixedOffset(true);
        rend.setWallPaint(themeObject.wallColor);
        Integer toolTipMaxDecimal = (Integer)graphProp.get("toolTipMaxDecimal");
        // Dense charts get thinner 3D depth. For example, 20 columns use 3 pixels for both
        // offsets, and 30 columns use 2.
        if(columnCount > 14){
            double[] offSetArr = getOffSetWidth(columnCount);
            rend.setFixedYOffset(offSetArr[0]);
            rend.setFixedXOffset(offSetArr[1]);        
        }
        // With a link map each bar gets a URL in the image map. Without one the areas carry no
        // links.
        if(linkMap != null){
            rend.setItemURLGenerator(new AvailabilityURLGenerator(linkMap));
        }
        // set the series colors from the given "r,g,b" strings
        for (int i=0;i<seriesNames.length;i++) {
            // Each colour must be an "r,g,b" string such as "255,0,0". colors needs at least as
            // many entries as seriesNames, otherwise the index error ends in the outer catch and
            // the method returns null.
            String rgbStr = colors[i];
            String[] rgbArr = rgbStr.split(",");
            Color c = new Color(Integer.parseInt(rgbArr[0]),Integer.parseInt(rgbArr[1]),Integer.parseInt(rgbArr[2]));
            rend.setSeriesPaint(i, c);
        }
        // Base paint and outline apply to any series index not given a colour in the loop above.
        rend.setBasePaint(themeObject.wallColor);
        rend.setBaseOutlinePaint(themeObject.wallColor);
        combinedChart.getCategoryPlot().setRenderer(rend);
        try{ 
            // The entity collection is filled while the chart is drawn during saving, and that is
            // what the image map is built from.
            ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
            String destDir = graphProp.getProperty("destinationDir");
            // destDir is passed through so the image can be written to that directory. The
            // returned name identifies the saved image.
            String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(combinedChart.getChart(), WIDTH, HEIGHT,info ,session,destDir);
            // With a writer, the map goes straight into the response. Otherwise, if destDir is
            // set, the map is written to a "<name>.txt" file beside the image. With neither, only
            // the image is produced.
            if(out != null){
                ChartUtilities.writeImageMap(out,RxFilename,info); 
                out.flush();
            }else if(destDir != null){
                File dest = new File(destDir+File.separator+RxFilename+".txt");
                String imagemap = getImageMap(RxFilename,info,new StandardToolTipTagFragmentGenerator(),new StandardURLTagFragmentGenerator());
                if(dest != null && !dest.exists()){
                    dest.createNewFile();
                }
                
                // FileOutputStream truncates an existing file, so a previous map with the same
                // name is replaced.
                PrintStream printwriter = new PrintStream(new BufferedOutputStream(new FileOutputStream(dest)));
                printwriter.print(imagemap);
                printwriter.close();
                
            }
            return RxFilename;
        }
        catch(Exception e){
            // Errors while saving or writing the map are logged here. Errors during chart setup
            // reach the outer catch further down.
            e.printStackTrace();
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + e));   
            return null;
        }
        }
        catch (Exception e) {
            System.err.println("Error in constructing the StackedBarChart3D");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a category dataset from String-keyed time maps. Every series gets a cell at every
     * key. A value that is a String is parsed and a Double is used as is. Anything else, including
     * null or other Number types, becomes 0. Negative results are clamped to 0, so "-1" and -3.5
     * both plot as 0 and "12.5" plots as 12.5. A String that does not parse throws
     * NumberFormatException to the caller.
     */
    public static CategoryDataset createCategoryDataset( String[] seriesNames, Map dataMap,String axisCol ,boolean today)
    {
        // One shared zero object is used as both the default value and the clamp value.
        Double zero = new Double(0);
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (int i=0;i<seriesNames.length;i++)
        {
            String eachName = seriesNames [i];
            Set timeSet = dataMap.keySet ();
            Iterator it = timeSet.iterator();
            String collTime = null;
            while ( it.hasNext() )
            {
                collTime = (String)it.next();
                Map valMap = (Map)dataMap.get(collTime);
                Object obj = valMap.get(eachName);
                Double dval = zero;
                if ( obj instanceof String  )  
                {
                    String val  = (String)obj;
                    dval = new Double(val);
                    if ( dval < 0 ) { dval = zero  ; }
                }
                else if ( obj instanceof Double  )
                {
                    dval = (Double)obj;
                    if ( dval < 0 ) { dval = zero ; }
                }
                // axisCol must not be null. With "ShowTime" each key must be epoch milliseconds as
                // text, and the label becomes that time in the default report format. With any
                // other value the key itself is the label.
                if( axisCol.equals ("ShowTime"))
                {
                    Date dt = new Date(Long.parseLong(collTime));
                    String dateStr = ReportUtil.getInstance().formatDefaultTime(dt);
                    dataset.addValue (dval,eachName,dateStr );
                }
                else
                dataset.addValue (dval,eachName,collTime );
            }
        }
        return dataset;
    }

    /**
     * Builds an HTML MAP element named after the image. It appends the area tag of each chart
     * entity and skips entities whose tag is empty. A null entity collection gives an empty MAP
     * element.
     */
    public static String getImageMap(String name, ChartRenderingInfo info, ToolTipTagFragmentGenerator toolTipTagFragmentGenerator, URLTagFragmentGenerator urlTagFragmentGenerator){
        StringBuffer sb = new StringBuffer();
        sb.append("<MAP NAME=\"" + name + "\">");
        EntityCollection entities = info.getEntityCollection();
        if (entities != null){
            Iterator iterator = entities.iterator();
            while (iterator.hasNext()) {
                ChartEntity entity = (ChartEntity) iterator.next();
                String area = entity.getImageMapAreaTag(toolTipTagFragmentGenerator, urlTagFragmentGenerator);
                if (area.length() > 0) {
                    sb.append(area);
                }
            }
        }
        sb.append("</MAP>");
        return sb.toString();
    }


    /**
     * Calls the full overload with no chart properties, so the pie gets no click URL.
     */
    public static String createPieChart(String nameOfTheMO,String value,String userName,String filename,HttpSession session, PrintWriter out)
    {
       return createPieChart(nameOfTheMO,value,null,userName,filename,session,out);
    }
    /**
     * value is a percentage used, given as text. The pie shows 100 minus it as free space and the
     * value itself as used space; for example "72.5" gives 27.5 free and 72.5 used. Section 0
     * (free) is painted magenta, and section 1 (used) is painted blue and exploded. The PiePlot3D
     * casts depend on set3Deffect(true) leaving a 3D plot in place. A pollKey property adds a
     * javascript URL built from it and the object name. The image is fixed at 140 by 118 pixels.
     */
    public static String createPieChart(String nameOfTheMO,String value,Properties chartProp,String userName,String filename,HttpSession session, PrintWriter out)
    {
        DefaultPieDataset data = new DefaultPieDataset();
        boolean _3d = true;
        // A non-numeric value throws here, before the try block, so it reaches the caller as an
        // exception rather than as a null return.
        data.setValue("Free Space (%) ", 100-Double.parseDouble(value));
        data.setValue("Disk Used (%) ", Double.parseDouble(value));
        PieChart pie = new PieChart();
        ((PiePlot)pie.getPlot()).setDataset(data);
        pie.set3Deffect(_3d);
        pie.setTitleText(" ");
        pie.setTitleFont(new Font("Verdena",Font.BOLD,0));
        pie.setPlotOutlineColor(Color.white);
        pie.getPlot().setForegroundAlpha(1);
        ((PiePlot3D)(pie.getPlot())).setDepthFactor(0.16);
        ((PiePlot3D)(pie.getPlot())).setExplodePercent(1,10.0D);
        ((PiePlot3D)(pie.getPlot())).setSectionPaint(0,Color.magenta);
        ((PiePlot3D)(pie.getPlot())).setSectionPaint(1,Color.blue);
        ((PiePlot3D)(pie.getPlot())).setInsets(new Insets(5,1,3,1));
        ((PiePlot3D)(pie.getPlot())).setStartAngle(45);
        ((PiePlot3D)(pie.getPlot())).setDirection(Rotation.CLOCKWISE);
        //create url for the chart.
        if (chartProp!=null && chartProp.getProperty("pollKey")!=null)
        {
          ((PiePlot3D)(pie.getPlot())).setURLGenerator(new Customized3DPieChartURLGenerator("javascript:showDialDetails('"+chartProp.getProperty("pollKey")+"','"+nameOfTheMO+"');"));
        }
        // The legend is removed, so the two sections are told apart only by colour.
        pie.setLegend(null);
        try {
            JFreeChart chart = pie.getChart();
            chart.setBackgroundPaint(Color.white);
            ChartRenderingInfo info=new ChartRenderingInfo(new StandardEntityCollection());
            // The fixed 140x118 size ignores any size given in chartProp.
            String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart, 140, 118,info ,session);
            if (out!=null)
            {
                ChartUtilities.writeImageMap(out,RxFilename,info);
                out.flush();
            }
            return RxFilename;
        }
        catch(Exception e)
        {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + nameOfTheMO + " " + e));
            return null;
        }
    }

    /**
     * A pie URL generator that returns the same fixed URL for every section, whatever the key or
     * pie index.
     */
    static class Customized3DPieChartURLGenerator extends StandardPieURLGenerator
    {
      String url = null;
      public Customized3DPieChartURLGenerator(String url)
      {
        this.url = url;
      }
      public String generateURL(PieDataset data, Comparable key, int pieIndex)
      {
        return url;
      }
    }

    /**
     * Draws a percentage meter for value. The number is painted red when it is above 90 and green
     * otherwise, so 90.0 is green and 90.1 is red. The dial image is loaded from a path relative
     * to the process working directory. The chart title uses a zero-size font and the legend is
     * off. The image is 130 by 118 pixels.
     */
    public static String createCustomMeterChart(String nameOfTheMO,String value,String userName,String filename,HttpSession session, PrintWriter out)
    {
        // A non-numeric value throws NumberFormatException before the try block, so the caller
        // receives the exception.
        DefaultValueDataset data = new DefaultValueDataset(new Double(value));
        OpManagerMeterPlot meter = new OpManagerMeterPlot(data);
        meter.setUnits("%");
        Image logo =null;
        ImageIcon icon = null;
        icon = new ImageIcon("./webclient/devices/images/newdial.png");
        logo = icon.getImage();
        meter.setBackgroundAlpha(1);
        meter.setNeedlePaint(Color.black);
        meter.setTickLabelFont(new Font("Verdena",Font.BOLD,1));
        if(Double.parseDouble(value) > 90)
        meter.setValuePaint(Color.red);
        else
         meter.setValuePaint(Color.green);
        meter.setInsets(new Insets(25,30,10,30));

        try {
            JFreeChart chart = new JFreeChart("Meter Chart",new Font("Verdena",Font.BOLD,0), meter, false);
            chart.setBackgroundPaint(Color.white);
            chart.setBackgroundImageAlpha((float)1);
            chart.setBackgroundImage(logo);

            ChartRenderingInfo info=new ChartRenderingInfo(new StandardEntityCollection());
            String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart, 130, 118,info ,session);
            if (out!=null)
            {
                ChartUtilities.writeImageMap(out,RxFilename,info);
                out.flush();
            }
            return RxFilename;
        }
        catch(Exception e)
        {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + nameOfTheMO + " " + e));
            return null;
        }
    }
    /**
     * Renders a stacked-area chart. chartProps must hold "start" and "end" as epoch-millisecond
     * strings. Width and Height are optional and default to 0. A span of up to 86,400,000 ms (one
     * day) counts as a day chart. A span above 864,000,000 ms (ten days) counts as a ten-day
     * chart, gets 30 extra pixels of height, and both of these cases use the extended date axis
     * with vertical labels. Spans in between keep a plain DateAxis.
     */
    public static String generateStackedAreaChart(String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
        try
        {
            // The table dataset builder pairs the Values and Times arrays of each input entry into
            // one series.
            Properties prop = getTableXYDataset(data);
            DefaultTableXYDataset dataset = (DefaultTableXYDataset) prop.get("dataset");
            String avgStr[] = (String[])prop.get("avg");
            Date startTime = new Date(Long.parseLong((String) chartProps.get ( "start" )));
            Date endTime = new Date(Long.parseLong((String) chartProps.get ( "end" )));
            String ht = (String)chartProps.get ( "Height");
            String wt = (String)chartProps.get ( "Width" );
            int h = 0;
            int w = 0;
            if ( ht != null )
                h = Integer.parseInt(ht);
            if ( wt != null )
                w = Integer.parseInt(wt);
            boolean todaysGraph = false;
            if ((endTime.getTime()-startTime.getTime()) <= 86400000)
                 todaysGraph = true;
            else
                 todaysGraph = false;
            boolean tenDaysGraph = false;
            if ((endTime.getTime()-startTime.getTime()) > (86400000*10))
                 tenDaysGraph = true;
            else
                 tenDaysGraph = false;
            // Whether start and end format to the same text decides between the "today" subtitle
            // and a from/to subtitle with an explicit axis range, so the result depends on how
            // fine-grained this format is.
            SimpleDateFormat sdf = null;
            sdf = ReportUtil.getInstance().getDefaultDateTimeformat();
            StackedAreaXYChart area = new StackedAreaXYChart();
            area.setTitleFont(new Font("Verdana",Font.BOLD,11));
            area.setBackground (new Color(Color.white.getRGB()));
            area.setZoomable(false);
            String type = (String)chartProps.get ( "Type" );
            area.getXYPlot().setWeight(20);
            // This axis is replaced in both branches below, so it serves only as a placeholder.
            area.getXYPlot().setDomainAxis(new DateAxis(NmsUtil.GetString("Time")));
            area.setPlotColors();
            area.getXYPlot().getRangeAxis().setLabel((String)chartProps.get ( "yaxisLabel"));
            area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            area.getXYPlot().setDomainGridlinePaint(Color.black);
            area.getXYPlot().setRangeGridlinesVisible(true);
            area.getXYPlot().setRangeGridlinePaint(Color.black);
            if(todaysGraph || tenDaysGraph){
            ExtendedDateAxis domainAxis =new ExtendedDateAxis(NmsUtil.GetString("Time"),todaysGraph);
            area.getXYPlot().setDomainAxis(domainAxis);
            if(tenDaysGraph)
               h = h + 30;
            area.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
            }else{
            area.getXYPlot().setDomainAxis(new DateAxis(NmsUtil.GetString("Time")));
            }
            ValueAxis valAxis = area.getXYPlot().getDomainAxis();
            // A minimum auto-range size of 5 stops the time axis from collapsing when all points
            // share one timestamp.
            valAxis.setAutoRangeMinimumSize(5);
            area.setPlotInsets(new Insets(10,10,10,10));
            area.getXYPlot().setDataset(dataset);
            JFreeChart chart = area.getChart();
            area.getXYPlot().setBackgroundPaint(new Color(247,247,247));
            chart.setBackgroundPaint(Color.white);
            String sF = sdf.format(startTime);
            String eF = sdf.format(endTime);
            String graphTitle = "";
            if (sF.equals(eF))
            {
                graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today")+" (" + sF +  ")" ;
            }
            else
            {
                graphTitle = graphTitle+NmsUtil.GetString("webclient.devices.graph.From")+" " + sF + " " + MessageFormat.format(NmsUtil.GetString("webclient.devices.graph.to"),new Object[]{eF});
                // A fixed range makes the axis cover the whole requested window even where no data
                // points fall.
                area.setXAxisRange(new DateRange(startTime,endTime));
            }
            chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
            chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica", Font.ROMAN_BASELINE,11)));
        	// The rendering info is taken from the wrapper so the image map reflects the entities
        	// created during saving.
        	ChartRenderingInfo info = area.getChartRenderingInfo();
            String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart, w, h,info ,session);
            if (out != null)
            {
                ChartUtilities.writeImageMap(out, RxFilename,info);
                out.flush();
            }
            return RxFilename;
        }
        catch(Exception e)
        {
            OpManagerLogger.printLog(1, ("Error while Creating Graph. " + e));
            return null;
        }
    }

    /**
     * Thin wrapper that returns only the image name from the legend-aware variant, or null if that
     * variant failed.
     */
    public static String generateAreaChart( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
    	Properties resultProp=generateAreaChartWithLegend(title, data, session, out, chartProps);
    	return (resultProp == null) ? null : resultProp.getProperty("FileStr");

    }

    /**
     * Builds the area chart info, marks the points of series 0 with a 6-pixel circle centred on
     * each point, then saves the chart. The cast requires the wrapper's renderer to be an
     * XYAreaRenderer. The entry is removed and put back so that createAreaChart finds it under
     * "area".
     */
    public static String generateAreaChartWithShape(String title, Vector data, HttpSession session, PrintWriter out, Hashtable chartProps) {
        try {
            Map areaChrtInfo = getAreaChartInfo(title, data,  chartProps);
            AreaXYChart area = (AreaXYChart) areaChrtInfo.remove("area");
            XYAreaRenderer renderer = (XYAreaRenderer) area.getXYPlot().getRenderer();
            renderer.setSeriesShape(0,new Ellipse2D.Double(-3, -3, 6.0, 6.0));
            areaChrtInfo.put("area", area);
            return createAreaChart(areaChrtInfo, out, session).getProperty("FileStr");
        } catch (Exception e) {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + e));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects everything an area chart needs into a Map: "width" and "height" as Integers, "area"
     * (the wrapper), "chart" and "legendProps". createAreaChart consumes this map. It throws when
     * "start" or "end" is missing or non-numeric, so callers wrap it in try.
     */
    private static Map getAreaChartInfo(String title, Vector data, Hashtable chartProps) throws Exception {
        Map toRet = new HashMap();
        String cusReport = (String)chartProps.get("isCustomReport");
        String wt = (String)chartProps.get ( "Width" );
        String ht = (String)chartProps.get ( "Height");
        int h = 0;
        int w = 0;
        if ( ht != null )
            h = Integer.parseInt(ht);
        if ( wt != null )
            w = Integer.parseInt(wt);
        // The sizes are stored before the ten-day adjustment further down.
        toRet.put("width", w);
        toRet.put("height", h);
        Date startTime = new Date(Long.parseLong((String) chartProps.get ( "start" )));
        Date endTime = new Date(Long.parseLong((String) chartProps.get ( "end" )));
        String chartType = (String)chartProps.get ( "Type" );
        Date date = new Date();
        date.setHours(0);date.setMinutes(0);date.setSeconds(0);
        boolean todaysGraph = false;
        SimpleDateFormat sdf =  ReportUtil.getInstance().getDefaultDateTimeformat();
        // One day is 86,400,000 ms. For example, start 0 and end 86,400,000 counts as a day chart,
        // while one millisecond more does not.
        if ((endTime.getTime()-startTime.getTime()) <= 86400000)
                 todaysGraph = true;
            else
                 todaysGraph = false;
            boolean tenDaysGraph = false;
             if ((endTime.getTime()-startTime.getTime()) > (86400000*10))
                 tenDaysGraph = true;
             else
                 tenDaysGraph = false;
              // Series, per-entry 95th-percentile averages and legend values all come from this
              // one pass over the input.
              Properties prop = getXYDataset(data,cusReport);
             Properties legendProps = (Properties)prop.get("LegendProps");
             XYSeriesCollection dataset = (XYSeriesCollection) prop.get("dataset");
             String avgStr[] = (String[])prop.get("avg");
            String[] maxStr = (String[])prop.get("max");
            // The y-axis label is chosen in order: an explicit yaxisLabel, then the translated
            // YAXISTEXT of the last input entry, then the chart's Title property.
            String yaxis = (String)chartProps.get("yaxisLabel");
            if (yaxis==null || yaxis.equals(""))
                yaxis = prop.getProperty("yaxis");

            if (yaxis ==null)
                yaxis = (String)chartProps.get("Title");
            AreaXYChart area = new AreaXYChart();
            area.setBackground (new Color(Color.white.getRGB()));
            area.setBackgroundImageAlpha((float)1);
            area.setYAxisLabel(yaxis);
            area.setZoomable(false);
            area.getXYPlot().setWeight(20);
            // Day and ten-day charts use the extended axis. Other spans use a plain localized
            // DateAxis.
            if (todaysGraph || tenDaysGraph)
            {
                ExtendedDateAxis extAxis = new ExtendedDateAxis(NmsUtil.GetString("Time"),todaysGraph);
                area.getXYPlot().setDomainAxis(extAxis);
                if(tenDaysGraph)
                    h = h + 30;
                area.getXYPlot().getDomainAxis().setVerticalTickLabels(false);
            }
                else
            {
                area.getXYPlot().setDomainAxis(new DateAxis(NmsUtil.GetString("Time")));
            }
            area.getXYPlot().setBackgroundPaint(new Color(247,247,247));
            // Same setting as at 676, repeated for this chart type and span.
            if (chartType!=null&&chartType.equals("AREAWITHOUTLEGEND") && todaysGraph == true)
                area.getXYPlot().getDomainAxis().setVerticalTickLabels(false);
            
            area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            // At 0.65 alpha, overlapping areas stay partly visible through each other.
            area.getXYPlot().setForegroundAlpha((float)0.65);
            area.getXYPlot().setDataset(dataset);
            area.setPlotColors();
            area.getXYPlot().setDomainGridlinePaint(Color.black);
            area.getXYPlot().setRangeGridlinesVisible(true);
            area.getXYPlot().setRangeGridlinePaint(Color.black);

            // avg holds one 95th-percentile value per input entry, with null for entries that were
            // skipped. Each non-negative value adds a "95th" pointer at the chart's start time and
            // at that height.
            for (int i=0;i< avgStr.length;i++)
            {
            	if (avgStr[i] != null && Double.parseDouble(avgStr[i]) >=0)
            	{
                    area.getXYPlot().addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[i]),270.0));
                }
            }

            Vector<Properties> thVec = null;
            // Each threshold Properties needs "severity" as an integer string, "thresholdValue" as
            // a number string and "thresholdType". The label is the padded symbol followed by the
            // value; for example max and "80" give "          > 80". An unknown type gives a label
            // starting with "null", and a non-numeric value throws.
            if((thVec = (Vector) chartProps.get("thresholdPrp")) != null)
            {
                Iterator<Properties> itr = thVec.iterator();
                while(itr.hasNext())
                {
                      Properties thPrp = itr.next();
                      Color color = getColorForSeverity(Integer.parseInt((String)thPrp.get("severity")));
                      color.brighter();
                      String value = thPrp.getProperty("thresholdValue");
                      String thType = getThresholdSymbol(thPrp.getProperty("thresholdType"));
                      String annotation = thType+value;
                      area.getXYPlot().addAnnotation(new XYPointerAnnotation(annotation,startTime.getTime(),Double.parseDouble(value),270.0));
                }
            }

            JFreeChart chart = area.getChart();
            // COMBINED and AREAWITHOUTLEGEND charts drop the legend. Every other type keeps it.
            if(chartType != null && (chartType.equals("COMBINED")||chartType.equals("AREAWITHOUTLEGEND")))
                chart.setLegend(null);
            chart.setBackgroundPaint(Color.white);
            String sF = ReportUtil.getInstance().formatDefaultTime(startTime);
            String eF = ReportUtil.getInstance().formatDefaultTime(endTime);
            String graphTitle = "";
            // Equal formatted times mean a single-day chart: both axes are auto-ranged and no
            // fixed range is set.
            if (sF.equals(eF))
            {
                graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today") +"("+sF +  ")" ;
                area.autoRangeVertical();
                area.autoRangeHorizontal();
            }
            else
            {
                graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.From")+" "+sF+" "+MessageFormat.format(NmsUtil.GetString("webclient.devices.graph.to"),new Object[]{eF});
                area.setXAxisRange(new DateRange(startTime,endTime));
            }
            // The vertical axis is auto-ranged in both cases, so the annotations do not set its
            // range.
            area.autoRangeVertical();
            // Custom reports use 8-point titles. Everything else uses 11-point titles.
            if(cusReport != null && cusReport.equals("true")){
                chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,8)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica", Font.ROMAN_BASELINE,8)));
            }else{
                chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica", Font.ROMAN_BASELINE,11)));
        }
        // These keys are removed again by createAreaChart, except "legendProps", which it only
        // reads.
        toRet.put("area", area);
        toRet.put("chart", chart);
                    
        toRet.put("legendProps", legendProps);
        return toRet;
    }

    /**
     * Returns Properties holding "FileStr" (the image name) and, when present, "LegendProps".
     * Returns null on any failure.
     */
    public static Properties generateAreaChartWithLegend(String title, Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
    {

        try
        {
            Map areaChrtInfo = getAreaChartInfo(title, data, chartProps);
            return createAreaChart(areaChrtInfo, out, session);
        }
        catch(Exception e)
        {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + e));
            e.printStackTrace();
            return null; 
        }
    }
/**
 * Removes "area", "width", "height" and "chart" from the map, so each map can be rendered only
 * once. width and height must be present, since unboxing a missing entry throws. The writer
 * receives the image map only if it is not null.
 */
private static Properties createAreaChart(Map areaChrtInfo, PrintWriter out, HttpSession session) throws Exception {
    AreaXYChart area = (AreaXYChart) areaChrtInfo.remove("area");
    
    ChartRenderingInfo info = area.getChartRenderingInfo();
    int width = (Integer) areaChrtInfo.remove("width");
    int height = (Integer) areaChrtInfo.remove("height");
    String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG((JFreeChart) areaChrtInfo.remove("chart"), width, height, info, session);
    if (out != null) {
        ChartUtilities.writeImageMap(out, RxFilename, info);
        out.flush();
    }
    Properties resProp = new Properties();
    resProp.put("FileStr", RxFilename);
    Properties legendProps = (Properties)areaChrtInfo.get("legendProps");
    if (legendProps != null) {
        resProp.put("LegendProps", legendProps);
    }
    return resProp;
}

    /**
     * Turns each Properties entry (Values, with Times as Double[]) into one XYSeries. An entry
     * with no values is skipped from the dataset but keeps its seriesName and yAxisText slot.
     * Every plotted value of exactly -1 is drawn as 0. Values must have at least as many items as
     * Times. startTime and endTime come from the last entry that has times, and stay null if none
     * has. Example: entries [empty A, B, C] give dataset series 0 = B and 1 = C, and dataIndex =
     * [1, 2, 0].
     */
    private static Properties getXYDataset(Vector data, String cusReport)
    {
        int size = data.size();
        Properties legendProps=new Properties();
        Properties resData = new Properties();
        XYSeriesCollection dataset = new XYSeriesCollection();
        Long startTime = null;
        Long endTime = null;
        // Every array is sized to the input count. Entries at skipped positions stay null, except
        // seriesName and yAxisText.
        String[] series = new String[size];
        String[] seriesName = new String[size];
        String[] avg = new String[size];
        String[] max = new String[size];
        String yaxis = "";
        String[] yAxisText = new String[size];
        int[] dataIndex = new int[size];
        int added = 0;
        for(int j=0;j<size;j++)
        {
            Properties prop = (Properties) data.elementAt(j);
            Double[] value = (Double[])prop.get("Values");
            Double[] times = (Double[])prop.get("Times");
            Double[] maxValues = (Double[])prop.get("maxValues");
            Double[] minValues = (Double[])prop.get("minValues");
            String[] valueStr = null;
            if ( prop.containsKey("ValueStr"))
                valueStr = (String[])prop.get("ValueStr");
            Double zero = new Double(0);
            // yaxis is overwritten for each entry, so the single "yaxis" value returned is the
            // last entry's translated label.
            yaxis = NmsUtil.GetString(prop.getProperty("YAXISTEXT"));
            yAxisText[j] = yaxis;
            String NameOfSeries = prop.getProperty("seriesName");
            if(NameOfSeries != null){
                seriesName[j] = NameOfSeries;
            }else{
                seriesName[j] = yaxis;
            }

            if(value.length == 0 || value == null) continue;
            // The summary figures also produce the decorated name "name - Min x Max y Avg z".
            Properties p = getRequiredSeriesNameFromValues(seriesName[j], value,minValues,maxValues );
            // When ValueStr is present, the decorated name is rebuilt with the unit label after
            // each figure.
            if ( valueStr  != null){
                String newSeriesName=NameOfSeries+" - "+NmsUtil.GetString("webclient.devices.graph.Min")+" " +p.getProperty("minVal") + " "+yaxis+" "+NmsUtil.GetString("webclient.devices.graph.Max")+" " +p.getProperty("maxVal")+" "+yaxis+" "+NmsUtil.GetString("webclient.devices.graph.Avg")+" "+p.getProperty("avgVal")+" "+yaxis;
                p.setProperty("seriesName", newSeriesName);

                }
                // legendProps is created non-null above, so every non-skipped entry passes through
                // setLegendProps using its raw series name.
                if(legendProps != null){
                    legendProps = setLegendProps(seriesName[j], p, legendProps);
                }
                // Custom reports ("true") plot the raw series name. A null or any other value uses
                // the decorated name with min, max and average.
                if(cusReport == null) {
                    series[j] = p.getProperty("seriesName");
                }else if(!cusReport.equals("true")) {
                    series[j] = p.getProperty("seriesName");
                }else if(cusReport != null && cusReport.equals("true")){
                    series[j] = seriesName[j];
                }
                avg[j]    = p.getProperty("avg");
                max[j]    = p.getProperty("max");
                XYSeries xy = new XYSeries(series[j]);
                // An entry with values but no times gets avg and max filled in but adds no series
                // and no dataIndex slot.
                if(times.length > 0)
                {
                    startTime = times[0].longValue();
                    endTime   = times[times.length-1].longValue();
                    for (int i=0;i<times.length;i++)
                    {
                        Long time = times[i].longValue();
                        Double val = value[i];
                        if (val.doubleValue() == -1) { val = zero; }
                            Date date = new Date(time.longValue());
                            xy.add(date.getTime(),val);
                    }
                dataset.addSeries(xy);
                dataIndex[added++] = j;
                }
        }
        // seriesName, avg, max and yAxisText stay indexed by the input position even when some
        // entries were skipped. dataIndex maps each dataset series number to its input position.
        resData.put("dataIndex",dataIndex);
        resData.put("seriesName",seriesName);
        resData.put("dataset",dataset);
        resData.put("avg",avg);
        resData.put("max",max);
        resData.put("yaxis",yaxis);
        resData.put("series",series);
        resData.put("startTime",startTime);
        resData.put("endTime",endTime);
        resData.put("yAxisText",yAxisText);
        if(legendProps!=null) {
            resData.put("LegendProps",legendProps);
        }
        return resData;
    }

/**
 * Variant used when a trim option is set. Times here must be Long[], and series names come out
 * padded to 60 characters without min, max or average text. It does not return dataIndex, and it
 * ignores ValueStr. Otherwise it follows the same skip and -1-to-0 rules as the two-argument
 * version.
 */
private static Properties getXYDataset(Vector data, String cusReport, String trimMinMaxFromSeriesName)
    {
        int size = data.size();
        Properties legendProps=new Properties();
        Properties resData = new Properties();
        XYSeriesCollection dataset = new XYSeriesCollection();
        Long startTime = null;
        Long endTime = null;
        String[] series = new String[size];
        String[] seriesName = new String[size];
        String[] avg = new String[size];
        String[] max = new String[size];
        String yaxis = "";
        String[] yAxisText = new String[size];
        for(int j=0;j<size;j++)
        {
            Properties prop = (Properties) data.elementAt(j);
            Double[] value = (Double[])prop.get("Values");
            Long[] times = (Long[])prop.get("Times");
            Double[] maxValues = (Double[])prop.get("maxValues");
            Double[] minValues = (Double[])prop.get("minValues");
            Double zero = new Double(0);
            yaxis = NmsUtil.GetString(prop.getProperty("YAXISTEXT"));
            yAxisText[j] = yaxis;
            String NameOfSeries = prop.getProperty("seriesName");
            if(NameOfSeries != null){
                seriesName[j] = NameOfSeries;
            }else{
                seriesName[j] = yaxis;
            }

            if(value.length == 0 || value == null) continue;
            Properties p = null;
            // The trimming overload of the summary computation is used here.
            p = getRequiredSeriesNameFromValues(seriesName[j], value,minValues,maxValues, trimMinMaxFromSeriesName );                
            if(legendProps != null){
                    legendProps = setLegendProps(seriesName[j], p, legendProps);
            }
            if(cusReport == null) {
                series[j] = p.getProperty("seriesName");
            }else if(!cusReport.equals("true")) {
                series[j] = p.getProperty("seriesName");
            }else if(cusReport != null && cusReport.equals("true")){
                series[j] = seriesName[j];
            }
            avg[j]    = p.getProperty("avg");
            max[j]    = p.getProperty("max");
            XYSeries xy = new XYSeries(series[j]);
            if(times.length > 0)
            {
                startTime = times[0];
                endTime   = times[times.length-1];
                for (int i=0;i<times.length;i++)
                {
                    Long time = times[i];
                    Double val = value[i];
                    if (val.doubleValue() == -1) { val = zero; }
                        Date date = new Date(time.longValue());
                        xy.add(date.getTime(),val);
                }
                dataset.addSeries(xy);
            }
        }
        resData.put("seriesName",seriesName);
        resData.put("dataset",dataset);
        resData.put("avg",avg);
        resData.put("max",max);
        resData.put("yaxis",yaxis);
        resData.put("series",series);
        resData.put("startTime",startTime);
        resData.put("endTime",endTime);
        resData.put("yAxisText",yAxisText);
        if(legendProps!=null) {
            resData.put("LegendProps",legendProps);
        }
        return resData;
    }
    /**
     * Computes summary figures for one series. currVal is the last value in time order, read
     * before sorting. The values array is cloned before sorting, so the caller's order is kept.
     * When maxValues is given, min and max come from minValues and maxValues, and minValues must
     * then be non-null. Otherwise they come from the sorted values. The mean covers all len
     * values. The "avg" property holds the 95th-percentile average, not the mean, which goes to
     * "avgVal". An empty values array throws at currVal.
     */
    public static Properties getRequiredSeriesNameFromValues (String seriesName, Double[] values,Double[] minValues,Double[] maxValues,String trimMinMax)
    {
        int len = values.length;
        double currVal = values[len-1];
        double max=0;
        double min=0;
        values = values.clone();
        Properties prop = new Properties();
        Arrays.sort(values);
        // Integer arithmetic truncates. For example, 20 values give 19, 10 values give 9, and 1
        // value gives 0, which leaves avg95th at 0.
        int _95thLength = len*95/100;
        int i = 0;
        // This is always 0, because i is still 0, so no values are excluded from the averages.
        int noOfNagativeVals=i;
        if(maxValues != null){
            minValues=minValues.clone();
            Arrays.sort(minValues);
            maxValues=maxValues.clone();
            Arrays.sort(maxValues);
            min=minValues[0];
            max=maxValues[maxValues.length-1];            
        }else{
            min = values[noOfNagativeVals];
            max=values[len-1];
        }

        double sum=0;
        for (;  i<len ; i++)
        {
            sum = sum + values[i];
        }
        // sum of the top 5% of the sorted values, left out of the 95th percentile average
        double discardValuesFor95th=0;
        for (i=_95thLength;  i<len; i++)
        {
            discardValuesFor95th = discardValuesFor95th + values[i];
        }
        // Worked example with the values 1 to 20: sum 210, mean 10.5. The top 5% is values[19] =
        // 20, so avg95th = (210 - 20) / 19 = 10.
        double avg = sum/(len-noOfNagativeVals);
        double avg95th=0;
        if(_95thLength-noOfNagativeVals > 0)
            avg95th=(sum-discardValuesFor95th)/(_95thLength-noOfNagativeVals);

        // Names longer than 60 characters become the first 60, then "...", then the last 5
        // characters, 68 in total. Names shorter than 60 are padded with spaces to exactly 60,
        // which keeps legend entries aligned.
        if (seriesName.length() > 60){
            seriesName = seriesName.substring(0,60)+"..."+seriesName.substring(seriesName.length()-5,seriesName.length());
        }
        int seriesNameLength = seriesName.length();
        if(seriesNameLength < 60){
            int remains = 60-seriesNameLength;
            for(int z=1;z<=remains;z++){
                seriesName = seriesName+" ";
            }
    
        }

        prop.setProperty("max",max+"");
        prop.setProperty("seriesName",seriesName);
        prop.setProperty("avg",avg95th+"");
        prop.setProperty("minVal",OpManagerServerUtil.roundOff(min)+"");
        prop.setProperty("maxVal",OpManagerServerUtil.roundOff(max)+"");
        prop.setProperty("avgVal",OpManagerServerUtil.roundOff(avg)+"");
        prop.setProperty("currVal",OpManagerServerUtil.roundOff(currVal)+"");
        prop.setProperty("95thperc",OpManagerServerUtil.roundOff(avg95th)+"");

        return prop;
    }

    /**
     * Same figures as the trimming overload. It differs only in how the series name is built: it
     * is shortened more and then followed by localized Min, Max and Avg labels with rounded
     * values.
     */
    public static Properties getRequiredSeriesNameFromValues (String seriesName, Double[] values,Double[] minValues,Double[] maxValues)
    {
        int len = values.length;
        double currVal = values[len-1];
        double max=0;
        double min=0;
        values=values.clone();
        Properties prop = new Properties();
        Arrays.sort(values);
        int _95thLength = len*95/100;
        int i = 0;
        int noOfNagativeVals=i;
        if(maxValues != null){
            minValues=minValues.clone();
            Arrays.sort(minValues);
            maxValues=maxValues.clone();
            Arrays.sort(maxValues);
            min=minValues[0];
            max=maxValues[maxValues.length-1];
        }else{
            min = values[noOfNagativeVals];
            max=values[len-1];
        }

        double sum=0;
        for (;  i<len ; i++)
        {
            sum = sum + values[i];
        }
        // sum of the top 5% of the sorted values, left out of the 95th percentile average
        double discardValuesFor95th=0;
        for (i=_95thLength;  i<len; i++)
        {
            discardValuesFor95th = discardValuesFor95th + values[i];
        }
        double avg = sum/(len-noOfNagativeVals);
        double avg95th=0;
        if(_95thLength-noOfNagativeVals >  0)
            avg95th=(sum-discardValuesFor95th)/(_95thLength-noOfNagativeVals);

        // Over 25 characters the name becomes its first 20 characters, "..." and its last 5. For
        // example, "Rx Utilization on Gigabit port 1" becomes "Rx Utilization on Gi...ort 1".
        if (seriesName.length() > 25){
            seriesName = seriesName.substring(0,20)+"..."+seriesName.substring(seriesName.length()-5,seriesName.length());
        }
        seriesName =seriesName+" - "+NmsUtil.GetString("webclient.devices.graph.Min")+" " + OpManagerServerUtil.roundOff(min) + " " +NmsUtil.GetString("webclient.devices.graph.Max")+" " + OpManagerServerUtil.roundOff(max)+" " +NmsUtil.GetString("webclient.devices.graph.Avg")+" " + OpManagerServerUtil.roundOff(avg);
        prop.setProperty("max",max+"");
        prop.setProperty("seriesName",seriesName);
        prop.setProperty("avg",avg95th+"");
        prop.setProperty("minVal",OpManagerServerUtil.roundOff(min)+"");
        prop.setProperty("maxVal",OpManagerServerUtil.roundOff(max)+"");
        prop.setProperty("avgVal",OpManagerServerUtil.roundOff(avg)+"");
        prop.setProperty("currVal",OpManagerServerUtil.roundOff(currVal)+"");
        prop.setProperty("95thperc",OpManagerServerUtil.roundOff(avg95th)+"");
        return prop;
    }

    /**
     * Copies a series' rounded figures into shared legend keys chosen by the prefix of its raw
     * name. Utilization and Traffic names share one In or Out slot each, and errors and discards
     * have their own numbered slots. The first matching prefix wins. A later series with the same
     * prefix overwrites the earlier values. An unmatched name leaves the legend unchanged. The
     * same Properties object is returned.
     */
    private static Properties setLegendProps(String seriesName, Properties prop, Properties legendProps){
        if(seriesName.startsWith("Rx Utilization") || (seriesName.startsWith("Rx Traffic"))){
            legendProps.setProperty("RxTitle","In");
            legendProps.setProperty("RxMinVal",prop.getProperty("minVal"));
            legendProps.setProperty("RxMaxVal",prop.getProperty("maxVal"));
            legendProps.setProperty("RxAvgVal",prop.getProperty("avgVal"));
            legendProps.setProperty("RxCurrVal",prop.getProperty("currVal"));
            legendProps.setProperty("Rx95thperc",prop.getProperty("95thperc"));
        }else if(seriesName.startsWith("Tx Utilization") || (seriesName.startsWith("Tx Traffic"))){
            legendProps.setProperty("TxTitle","Out");
            legendProps.setProperty("TxMinVal",prop.getProperty("minVal"));
            legendProps.setProperty("TxMaxVal",prop.getProperty("maxVal"));
            legendProps.setProperty("TxAvgVal",prop.getProperty("avgVal"));
            legendProps.setProperty("TxCurrVal",prop.getProperty("currVal"));
            legendProps.setProperty("Tx95thperc",prop.getProperty("95thperc"));
        }else if(seriesName.startsWith("Rx Errors")){
            legendProps.setProperty("RxTitle1","Rx Errors");
            legendProps.setProperty("RxMinVal1",prop.getProperty("minVal"));
            legendProps.setProperty("RxMaxVal1",prop.getProperty("maxVal"));
            legendProps.setProperty("RxAvgVal1",prop.getProperty("avgVal"));
            legendProps.setProperty("RxCurrVal1",prop.getProperty("currVal"));
            legendProps.setProperty("Rx95thperc1",prop.getProperty("95thperc"));
        }else if(seriesName.startsWith("Rx Discards")){
            legendProps.setProperty("RxTitle2","Rx Discards");
            legendProps.setProperty("RxMinVal2",prop.getProperty("minVal"));
            legendProps.setProperty("RxMaxVal2",prop.getProperty("maxVal"));
            legendProps.setProperty("RxAvgVal2",prop.getProperty("avgVal"));
            legendProps.setProperty("RxCurrVal2",prop.getProperty("currVal"));
            legendProps.setProperty("Rx95thperc2",prop.getProperty("95thperc"));
        }else if(seriesName.startsWith("Tx Errors")){
            legendProps.setProperty("TxTitle1","Tx Errors");
            legendProps.setProperty("TxMinVal1",prop.getProperty("minVal"));
            legendProps.setProperty("TxMaxVal1",prop.getProperty("maxVal"));
            legendProps.setProperty("TxAvgVal1",prop.getProperty("avgVal"));
            legendProps.setProperty("TxCurrVal1",prop.getProperty("currVal"));
            legendProps.setProperty("Tx95thperc1",prop.getProperty("95thperc"));
        }else if(seriesName.startsWith("Tx Discards")){
            legendProps.setProperty("TxTitle2","Tx Discards");
            legendProps.setProperty("TxMinVal2",prop.getProperty("minVal"));
            legendProps.setProperty("TxMaxVal2",prop.getProperty("maxVal"));
            legendProps.setProperty("TxAvgVal2",prop.getProperty("avgVal"));
            legendProps.setProperty("TxCurrVal2",prop.getProperty("currVal"));
            legendProps.setProperty("Tx95thperc2",prop.getProperty("95thperc"));
        }
        return legendProps;
    }

    /**
     * Draws one separate area chart per dataset series and returns a LinkedHashMap of "graph0",
     * "graph1", ... in series order, plus "LegendProps". The time span is taken from the data's
     * first and last times, not from chartProps. When no entry has any times, unboxing the null
     * start time throws and the method returns null. Only the one-day check applies here, and
     * there is no ten-day height increase.
     */
    public static LinkedHashMap generateZoomAreaChart( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
        try
        {
            LinkedHashMap p = new LinkedHashMap();
            String cusReport = (String)chartProps.get("isCustomReport");
            String ht = (String)chartProps.get ( "Height");
            String wt = (String)chartProps.get ( "Width" );
            int h = 0;
            int w = 0;
            if ( ht != null )
                h = Integer.parseInt(ht);
            if ( wt != null )
                w = Integer.parseInt(wt);
         	// The two-argument builder is used because it supplies dataIndex, which maps dataset
         	// series back to the input entries.
         	Properties prop = getXYDataset(data,cusReport);
            Properties legendProps = (Properties)prop.get("LegendProps");
            String avgStr[] = (String[])prop.get("avg");
            String[] seriesTitle = (String[])prop.get("seriesName");
            String[] yAxisText = (String[])prop.get("yAxisText");
            int[] dataIndex = (int[])prop.get("dataIndex");
            Date startTime = new Date(((Long)prop.get("startTime")).longValue());
            Date endTime   = new Date(((Long)prop.get("endTime")).longValue()  );
            SimpleDateFormat sdf = null;
            sdf = ReportUtil.getInstance().getDefaultDateTimeformat();
            boolean todaysGraph = false;
            if ((endTime.getTime()-startTime.getTime()) <= 86400000)
                 todaysGraph = true;
            else
                 todaysGraph = false;
            XYSeriesCollection dataset = (XYSeriesCollection) prop.get("dataset");
            XYSeriesCollection xySerColl = dataset ;
            if ( xySerColl == null) return null;
            int totGraphs = xySerColl.getSeriesCount();
            for (int i=0; i <  totGraphs; i++)
            {
                XYSeriesCollection sepColl = new XYSeriesCollection();
                String seriesName = "";
                XYSeries xySer = xySerColl.getSeries(i);
                seriesName =  xySer.getName();
                // Each chart's collection holds only this one series, so its renderer index 0 is
                // this series.
                sepColl.addSeries(xySer);
                AreaXYChart area = new AreaXYChart();
                area.setBackground (new Color(Color.white.getRGB()));
                area.setBackgroundImageAlpha((float)1);
                area.setZoomable(false);
                area.getXYPlot().setWeight(20);
                ExtendedDateAxis domainAxis =new ExtendedDateAxis(NmsUtil.GetString("Time"),todaysGraph);
                area.getXYPlot().setDomainAxis(domainAxis);
                area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                area.getXYPlot().setDomainGridlinePaint(Color.black);
                area.getXYPlot().setRangeGridlinesVisible(true);
                area.getXYPlot().setRangeGridlinePaint(Color.black);
                // The label, the 95th-percentile average and the title are all looked up through
                // dataIndex, because skipped input entries shift the series numbers.
                area.setYAxisLabel(yAxisText[dataIndex[i]]);
                area.getXYPlot().setDataset(sepColl);
                // avgStr is indexed by the input position while i counts dataset series, so
                // dataIndex maps one to the other.
                if (Double.parseDouble(avgStr[dataIndex[i]]) >=0)
                {
                    area.getXYPlot().addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[dataIndex[i]]),270.0));
                }
                area.getXYPlot().setBackgroundPaint(new Color(247,247,247));
                Vector<Properties> thVec = null;
                if((thVec = (Vector) chartProps.get("thresholdPrp")) != null)
                {
                    Iterator<Properties> itr = thVec.iterator();
                    while(itr.hasNext())
                    {
                          Properties thPrp = itr.next();
                          Color color = getColorForSeverity(Integer.parseInt((String)thPrp.get("severity")));
                          color.brighter();
                          String value = (String)thPrp.get("thresholdValue");
                          String thType = getThresholdSymbol((String)thPrp.get("thresholdType"));
                          String annotation = thType+value;
                          area.getXYPlot().addAnnotation(new XYPointerAnnotation(annotation,startTime.getTime(),Double.parseDouble(value),270.0));
                    }
                }

                String sF = sdf.format(startTime);
                String eF = sdf.format(endTime);
                String graphTitle = "";
                // The same date-time format decides between the "today" subtitle and a range
                // subtitle, as in the other builders.
                if (sF.equals(eF))
                {
                    graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today")+" (" + sF +  ")" ;
                    area.autoRangeVertical();
                }
                else
                {
                    graphTitle = graphTitle+NmsUtil.GetString("webclient.devices.graph.From")+" " + sF + " " + MessageFormat.format(NmsUtil.GetString("webclient.devices.graph.to"),new Object[]{eF});
                    area.setXAxisRange(new DateRange(startTime,endTime));
                }
                area.autoRangeVertical();
                XYPlot plot = area.getXYPlot();
                String chartType = (String)chartProps.get("Type");
                area.getPlotColors(i);
                // Series i gets the i-th plot colour, so separate charts keep distinct colours
                // even though each has only one series.
                plot.getRenderer().setSeriesPaint(0, area.getPlotColors(i));

                JFreeChart chart = area.getChart();
                if(chartType != null && (chartType.equals("COMBINED")||chartType.equals("AREAWITHOUTLEGEND")))
                    chart.setLegend(null);
                // The title is the raw series name from the input, not the name decorated with
                // min, max and average.
                chart.setTitle(new TextTitle(seriesTitle[dataIndex[i]],new Font("Helvitica",Font.BOLD,11)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica", Font.ROMAN_BASELINE,11)));
                ChartRenderingInfo info = area.getChartRenderingInfo();
                String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart, w, h,info ,session);
                if (out != null)
                {
                    ChartUtilities.writeImageMap(out, RxFilename,info);
                    out.flush();
                }
                // Keys follow the dataset series number i, which is not necessarily the input
                // position.
                p.put("graph"+i,RxFilename);
            }
            if ( legendProps != null )
                p.put("LegendProps",legendProps);
            return p;
        }
        catch(Exception e)
        {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + e));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the first dataset series as a green filled area and the second as a blue line on a
     * secondary dataset that shares the same axes. The input must produce at least two series,
     * otherwise getSeries(1) throws and the method returns null. Returns Properties with "FileStr"
     * and, when present, "LegendProps".
     */
    public static Properties generateTrafficChartWithLegend( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps) {
        try
        {
        	String cusReport = (String)chartProps.get("isCustomReport");
            String wt = (String)chartProps.get ( "Width" );
            String ht = (String)chartProps.get ( "Height");
            int h = 0;
            int w = 0;
            if ( ht != null )
                h = Integer.parseInt(ht);
            if ( wt != null )
                w = Integer.parseInt(wt);
        	// start and end must be epoch-millisecond strings. The same one-day and ten-day
        	// thresholds as the other builders choose the axis.
        	Date startTime = new Date(Long.parseLong((String) chartProps.get ( "start" )));
            Date endTime = new Date(Long.parseLong((String) chartProps.get ( "end" )));
            SimpleDateFormat sdf = ReportUtil.getInstance().getDefaultDateTimeformat();
            boolean todaysGraph = false;
            if ((endTime.getTime()-startTime.getTime()) <= 86400000)
                 todaysGraph = true;
            else
                 todaysGraph = false;
            boolean tenDaysGraph = false;
            if ((endTime.getTime()-startTime.getTime()) > (86400000*10))
                 tenDaysGraph = true;
            else
                 tenDaysGraph = false;
         	Properties prop = getXYDataset(data,cusReport);
            Properties legendProps = (Properties)prop.get("LegendProps");
            XYSeriesCollection dataset = (XYSeriesCollection) prop.get("dataset");
            String avgStr[] = (String[])prop.get("avg");
            String yaxis = (String)chartProps.get("yaxisLabel");
            if (yaxis==null || yaxis.equals(""))
                yaxis = prop.getProperty("yaxis");
            if (yaxis ==null)
                yaxis = (String)chartProps.get("Title");
            // getXYDataset always builds a collection, so the series count is what matters below.
            if (dataset == null) return null;
          	XYDataset data1 = new XYSeriesCollection( dataset.getSeries( 0 ) );
       		XYDataset data2 = new XYSeriesCollection( dataset.getSeries( 1 ) );
    		XYItemRenderer renderer1 = new XYAreaRenderer();
        	renderer1.setSeriesPaint( 0, new Color( 0x00cc00 ) );
        	ValueAxis rangeAxis = new NumberAxis(yaxis);
        	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            XYPlot plot;
            // Spans between one and ten days use a plain DateAxis with horizontal labels and an
            // untranslated "Time" label. Day and ten-day spans use the extended axis with vertical
            // labels, and ten-day spans add 30 pixels of height.
            if (!todaysGraph && !tenDaysGraph)
            {
                DateAxis domainAxis = new DateAxis("Time");
                domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
                domainAxis.setVerticalTickLabels(false);
        		plot = new XYPlot( data1, domainAxis, rangeAxis, renderer1 );
            } else {
                ExtendedDateAxis domainAxis = new ExtendedDateAxis("Time",todaysGraph);
                domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
                if(tenDaysGraph)
                        h = h + 30;
                domainAxis.setVerticalTickLabels(true);
                plot = new XYPlot( data1, domainAxis, rangeAxis, renderer1 );
            }
        	StandardXYItemRenderer renderer2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES );
        	renderer2.setSeriesPaint( 0, new Color( 0x0000ff ) );
    		// Dataset index 1 with its own renderer is drawn over the area of dataset 0.
    		plot.setDataset( 1, data2 );
    		plot.setRenderer( 1, renderer2 );
            plot.setInsets(new Insets(10,10,10,10));
            plot.setWeight(20);
            plot.setDomainGridlinesVisible(true);
            plot.setDomainGridlinePaint(Color.black);
            plot.setRangeGridlinesVisible(true);
            plot.setRangeGridlinePaint(Color.black);
            XYDataset xyData=plot.getDataset();

            // One "95th" marker per input entry with a non-negative average, placed at the start
            // time.
            for (int i=0;i< avgStr.length;i++)
            {
            	if (avgStr[i] != null && Double.parseDouble(avgStr[i]) >=0)
            	{
                    plot.addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[i]),270.0));
                }
            }
            plot.setBackgroundPaint(new Color(247,247,247));
            Vector<Properties> thVec = null;
            if((thVec = (Vector) chartProps.get("thresholdPrp")) != null)
            {
                Iterator<Properties> itr = thVec.iterator();
                while(itr.hasNext())
                {
                      Properties thPrp = itr.next();
                      Color color = getColorForSeverity(Integer.parseInt((String)thPrp.get("severity")));
                      color.brighter();
                      String value = thPrp.getProperty("thresholdValue");
                      String thType = getThresholdSymbol(thPrp.getProperty("thresholdType"));
                      String annotation = thType+value;
                      plot.addAnnotation(new XYPointerAnnotation(annotation,startTime.getTime(),Double.parseDouble(value),270.0));
                }
            }
            ChartRenderingInfo info=new ChartRenderingInfo(new StandardEntityCollection());
            // The legend is disabled when the chart is constructed. The title passed here is
            // replaced below by a size-dependent TextTitle.
            JFreeChart chart = new JFreeChart(title,new Font("Helvetica",Font.BOLD,11), plot, false );
            chart.setBackgroundPaint( new Color( 0xffffff ) );
            String sF = sdf.format(startTime);
            String eF = sdf.format(endTime);
            String graphTitle = "";
            if (sF.equals(eF))
            {
                graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today")+"("+sF+")";
            }
            else
            {
                graphTitle = graphTitle+NmsUtil.GetString("webclient.devices.graph.From")+" " + sF + " " + MessageFormat.format(NmsUtil.GetString("webclient.devices.graph.to"),new Object[]{eF});
            }
            // Custom reports use 8-point fonts. Everything else uses 11-point fonts.
            if(cusReport != null && cusReport.equals("true")){
                chart.setTitle(new TextTitle(title,new Font("Helvetica",Font.BOLD,8)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvetica", Font.ROMAN_BASELINE,8)));
            }else{
                chart.setTitle(new TextTitle(title,new Font("Helvetica",Font.BOLD,11)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvetica", Font.ROMAN_BASELINE,11)));
            }
            String RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart, w, h,info ,session);
            if (out != null)
            {
        		ChartUtilities.writeImageMap( out, RxFilename, info );
            	out.flush();
            }
		    Properties resProp = new Properties();
		    resProp.put("FileStr", RxFilename);
		    if (legendProps!=null)
		    resProp.put("LegendProps", legendProps);
		    return resProp;
        }
        catch(Exception e)
        {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + e));
        	e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one bar chart per time series and returns a LinkedHashMap of "graph0", "graph1", ...
     * holding image names. Start and end come from chartProps and decide both the subtitle and the
     * time bucket size used in getTimeSeriesDataset. A null dataset gives an empty map. Any
     * exception gives null.
     */
    public static LinkedHashMap generateZoomBarChart ( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
        try {
            LinkedHashMap p = new LinkedHashMap();
            Date startTime = new Date(Long.parseLong((String) chartProps.get ( "start" )));
            Date endTime = new Date(Long.parseLong((String) chartProps.get ( "end" )));
            SimpleDateFormat sdf = ReportUtil.getInstance().getDefaultDateTimeformat();
            String sF = sdf.format(startTime);
            String eF = sdf.format(endTime);
            String graphTitle = "";
            if (sF.equals(eF))
            {
                graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today")+"("+sF+")";
            }
            else
            {
                graphTitle = graphTitle+NmsUtil.GetString("webclient.devices.graph.From")+" " + sF + " " + MessageFormat.format(NmsUtil.GetString("webclient.devices.graph.to"),new Object[]{eF});
            }

            String cusReport = (String)chartProps.get("isCustomReport");
            Properties prop = getTimeSeriesDataset(data, cusReport, startTime.getTime(), endTime.getTime());
            TimeSeriesCollection tsColl = (TimeSeriesCollection) prop.get("dataset");
            if (tsColl != null)
            {
                int totGraphs = tsColl.getSeriesCount();
                for (int i=0;i<totGraphs;i++)
                {
                    AreaXYChart area = new AreaXYChart();
                    TimeSeriesCollection sepColl = new TimeSeriesCollection();
                    String seriesName = "";
                    TimeSeries timeSer = tsColl.getSeries(i);
                    seriesName =  timeSer.getName();
                    sepColl.addSeries(timeSer);
                    BarChart2d barChart=new BarChart2d(startTime, endTime, "");
                    String wt = (String)chartProps.get ( "Width" );
                    String ht = (String)chartProps.get ( "Height");
                    int h = 0;
                    int w = 0;
                    boolean dataPresent=false;
                    if ( ht != null )
                        h = Integer.parseInt(ht);
                    if ( wt != null )
                        w = Integer.parseInt(wt);
                    // Each call receives a collection with only series i, along with the series
                    // index as text.
                    String image = barChart.createChart(title,"Time",(String)chartProps.get ( "Name"), session, out,sepColl,w,h,cusReport,graphTitle,String.valueOf( i ));
                    p.put("graph"+i,image);
		}
            }
            return p;
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
    }

    /**
     * Thin wrapper that returns only the image name of a line chart, or null on failure.
     */
    public static String generateMultiLineChart( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
    	Properties resultProp=generateTrafficLineChart(title, data, session, out, chartProps);
    	return (resultProp == null) ? null : resultProp.getProperty("FileStr");
    }

    /**
     * Builds the line chart info and saves it. Returns Properties with "FileStr" and
     * "LegendProps", or null on any failure.
     */
    public static Properties generateTrafficLineChart( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
        try
        {
            Map lineChartMap = getLineChartInfo(title, data, chartProps);
            return createLineChart(lineChartMap, out, session);
        }
        catch(Exception e) {
            OpManagerLogger.printLog(1, ("Error while Creating Graph." + e));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns on filled point shapes and gives series 0 a 6-pixel circle centred on each point
     * before saving. The cast requires the wrapper's renderer to be a StandardXYItemRenderer.
     */
    public static String generateLineChartWithShape(String title, Vector data, HttpSession session, PrintWriter out, Hashtable chartProps) {
        try {
            Map lineChartMap = getLineChartInfo(title, data, chartProps);
            LineXYChart area = (LineXYChart) lineChartMap.remove("area");
            StandardXYItemRenderer renderer = (StandardXYItemRenderer) area.getXYPlot().getRenderer();
            renderer.setPlotShapes(true);
            renderer.setShapesFilled(true);
            renderer.setSeriesShape(0,new Ellipse2D.Double(-3, -3, 6.0, 6.0));
            lineChartMap.put("area", area);
            return createLineChart(lineChartMap, out, session).getProperty("FileStr");
        } catch (Exception e) {
            OpManagerLogger.printLog(1, ("Error while Creating generateLineChartWithShape." + e));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the line chart at a size of at least 600 by 350 pixels, raising each dimension on its
     * own. For example, 500x400 becomes 600x400, 800x300 becomes 800x350, and 0x0 becomes 600x350.
     * The map must hold a LineXYChart under "area".
     */
    private static Properties createLineChart(Map lineChartMap, PrintWriter out, HttpSession session) throws Exception {
        JFreeChart chart = (JFreeChart) lineChartMap.remove("chart");
        ChartRenderingInfo info = ((LineXYChart) lineChartMap.remove("area")).getChartRenderingInfo();
        int width = (Integer) lineChartMap.remove("width");
        int height = (Integer) lineChartMap.remove("height");
        String RxFilename = "";
        if(width > 600 && height > 350){
            RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart,
                    width, height, info, session);
        }
        else if(width > 600 && height <= 350)
        {
            RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart,
                width, 350, info, session);
        }
        else if(width <= 600 && height > 350)
        {
            RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart,
                600, height, info, session);
        }
        else
        {
            RxFilename = com.adventnet.me.opmanager.chart.OpManagerServletUtilities.saveChartAsPNG(chart,
                600, 350, info, session);
        }        
        if (out != null) {
            ChartUtilities.writeImageMap(out, RxFilename, info);
            out.flush();
        }
        Properties resProp = new Properties();
        resProp.put("FileStr", RxFilename);
        // The info step always puts this key, and getXYDataset always supplies a non-null legend
        // object.
        if (lineChartMap.containsKey("legendProps")) {
            resProp.put("LegendProps", (Properties)lineChartMap.get("legendProps"));
        }
        return resProp;
    }

    /**
     * Collects a line chart's parts into a Map, as getAreaChartInfo does for area charts.
     * trimMinMaxFromSeriesName chooses the dataset builder, the 95th-percentile markers and the
     * title style. isForecastTrendReport switches to a transparent background, dashed strokes and
     * no domain gridlines. start and end are required.
     */
    private static Map getLineChartInfo(String title, Vector data, Hashtable chartProps) throws Exception {
        Map toRet = new HashMap();
        String cusReport = (String) chartProps.get("isCustomReport");
        String wt = (String)chartProps.get ( "Width" );
        String ht = (String)chartProps.get ( "Height");
        String trimMinMaxFromSeriesName = (String)chartProps.get("trimMinMaxFromSeriesName");
        // When present, the value must be a Boolean, otherwise the cast throws. When absent it
        // defaults to false.
        boolean isForecastTrendReport = (Boolean) chartProps.getOrDefault("isForecastTrendReport", false);
        int h = 0;
        int w = 0;
        if ( ht != null )
            h = Integer.parseInt(ht);
        if ( wt != null )
            w = Integer.parseInt(wt);
        toRet.put("width", w);
        toRet.put("height", h);
        Date startTime = new Date(Long.parseLong((String) chartProps.get ( "start" )));
        Date endTime = new Date(Long.parseLong((String) chartProps.get ( "end" )));
        String chartType = (String)chartProps.get ( "Type" );
        Date date = new Date();
        date.setHours(0);date.setMinutes(0);date.setSeconds(0);
        boolean todaysGraph = false;
        SimpleDateFormat sdf = ReportUtil.getInstance().getDefaultDateTimeformat();
        if ((endTime.getTime()-startTime.getTime()) <= 86400000)
                 todaysGraph = true;
            else
                 todaysGraph = false;
            boolean tenDaysGraph = false;
            if ((endTime.getTime()-startTime.getTime()) > (86400000*10))
                 tenDaysGraph = true;
             else
                 tenDaysGraph = false;
            Properties prop = new Properties();
            // The test passes for any non-empty value, including "true" and "false". That value
            // selects the Long[]-times builder with padded names, while null or "" selects the
            // Double[]-times builder.
            if(trimMinMaxFromSeriesName != null && (trimMinMaxFromSeriesName.equals("true") || !trimMinMaxFromSeriesName.equals(""))){
                prop = getXYDataset(data,cusReport,trimMinMaxFromSeriesName);                
            }
            else{
                prop = getXYDataset(data,cusReport);
            }
             
             Properties legendProps = (Properties)prop.get("LegendProps");
             toRet.put("legendProps", legendProps);
             XYSeriesCollection dataset = (XYSeriesCollection) prop.get("dataset");
             String avgStr[] = (String[])prop.get("avg");
            String yaxis = (String)chartProps.get("yaxisLabel");
            if (yaxis==null || yaxis.equals(""))
                yaxis = prop.getProperty("yaxis");

            if (yaxis ==null)
                yaxis = (String)chartProps.get("Title");
            LineXYChart area = new LineXYChart();
            // A null background paint together with zero image alpha leaves the chart background
            // transparent.
            if (isForecastTrendReport) {
                area.setBackgroundPaint(null);
                area.setBackgroundImageAlpha(0);
            }
            else {
                area.setBackground(new Color(Color.white.getRGB()));
                area.setBackgroundImageAlpha((float) 1);
            }
            area.setYAxisLabel(yaxis);
            area.setZoomable(false);
            area.getXYPlot().setWeight(20);
            if (todaysGraph || tenDaysGraph)
            {
                ExtendedDateAxis extAxis = new ExtendedDateAxis(NmsUtil.GetString("Time"),todaysGraph);
                area.getXYPlot().setDomainAxis(extAxis);
                // Ten-day charts get 30 extra pixels of height. The stored height entry is
                // updated as well, so this increase reaches the saved image.
                if(tenDaysGraph) {
                    h = h + 30;
                    toRet.put("height", h);
                }
                area.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
            }
                else
            {
                area.getXYPlot().setDomainAxis(new DateAxis(NmsUtil.GetString("Time")));
            }
            // Day charts of type AREAWITHOUTLEGEND keep vertical labels, which the branch above
            // has already set.
            if (chartType!=null&&chartType.equals("AREAWITHOUTLEGEND") && todaysGraph == true)
                area.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
            area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            if (isForecastTrendReport) {
                area.getXYPlot().setRangeGridlinesVisible(true);
                area.getXYPlot().setDomainGridlinesVisible(false);
                // The choice depends on the number of input entries, which matches the series
                // numbers only when no entry was skipped. With two entries, series 0 is solid and
                // series 1 is dashed, with 10-pixel dashes and 10-pixel gaps. With one entry,
                // series 0 is dashed.
                if (data != null && data.size() == 2) {
                    area.setForecastTrendPlotColors();
                    area.getXYPlot().getRenderer().setSeriesStroke(0, new BasicStroke(2f));
                    area.getXYPlot().getRenderer().setSeriesStroke(1, new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{10f,10f}, 0.0f));
                } else if (data != null && data.size() == 1) {
                    area.setExpectedValueColor();
                    area.getXYPlot().getRenderer().setSeriesStroke(0, new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{10f,10f}, 0.0f));
                }
            }
            else {
                area.setPlotColors();
                area.getXYPlot().setDomainGridlinePaint(Color.BLACK);
                area.getXYPlot().setRangeGridlinesVisible(Boolean.TRUE);
                area.getXYPlot().setRangeGridlinePaint(Color.BLACK);
            }
            area.getXYPlot().setForegroundAlpha((float)0.65);
            area.getXYPlot().setDataset(dataset);
            // 95th-percentile markers appear only when the trim option is set to something other
            // than "true". For example, "false" draws them, while null or "true" does not.
            if((trimMinMaxFromSeriesName != null) && !trimMinMaxFromSeriesName.equals("true")){
                for (int i=0;i< avgStr.length;i++)
                {
                    if (avgStr[i] != null && Double.parseDouble(avgStr[i]) >=0)
                    {
                        area.getXYPlot().addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[i]),270.0));
                    }
                     
                }
            }
            if (!isForecastTrendReport) {
                area.getXYPlot().setBackgroundPaint(new Color(247,247,247));
            }
            Vector<Properties> thVec = null;
            if((thVec = (Vector) chartProps.get("thresholdPrp")) != null)
            {
                Iterator<Properties> itr = thVec.iterator();
                while(itr.hasNext())
                {
                      Properties thPrp = itr.next();
                      Color color = getColorForSeverity(Integer.parseInt((String)thPrp.get("severity")));
                      color.brighter();
                      String value = thPrp.getProperty("thresholdValue");
                      String thType = getThresholdSymbol(thPrp.getProperty("thresholdType"));
                      String annotation = thType+value;
                      area.getXYPlot().addAnnotation(new XYPointerAnnotation(annotation,startTime.getTime(),Double.parseDouble(value),270.0));
                }
            }

            JFreeChart chart = area.getChart();
            if(chartType != null && (chartType.equals("COMBINED")||chartType.equals("AREAWITHOUTLEGEND")))
                chart.setLegend(null);
            chart.setBackgroundPaint(Color.white);
            String sF = sdf.format(startTime);
            String eF = sdf.format(endTime);
            String graphTitle = "";
            if (sF.equals(eF))
            {
                graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today") +"("+sF +  ")" ;
                area.autoRangeVertical();
                area.autoRangeHorizontal();
            }
            else
            {
                // This range subtitle uses the fixed English words "From" and "to" rather than
                // bundle strings.
                graphTitle = graphTitle + "From"+" "+sF+" "+MessageFormat.format("to {0}",new Object[]{eF});
                area.setXAxisRange(new DateRange(startTime,endTime));
            }
            area.autoRangeVertical();
            if(cusReport != null && cusReport.equals("true")){
                chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,8)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica", Font.ROMAN_BASELINE,8)));
            }else if(trimMinMaxFromSeriesName != null && (trimMinMaxFromSeriesName.equals("true") || !trimMinMaxFromSeriesName.equals(""))){
               chart.setTitle(new TextTitle(title, new Font("Verdana", Font.PLAIN,12)));
               if (!isForecastTrendReport) {
                   chart.addSubtitle(new TextTitle(graphTitle, new Font("Verdana", Font.PLAIN,12)));
               }
            }else{
                chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
                chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica", Font.ROMAN_BASELINE,11)));
            }
            // createLineChart removes "area", "chart", "width" and "height" again.
            toRet.put("area", area);
            toRet.put("chart", chart);
            return toRet;
    }

    /**
     * Builds a table dataset in which each input entry becomes an XYSeries that sorts by x and
     * rejects duplicate x values. Times must be Long[], and a repeated timestamp within one series
     * throws. Every plotted value of exactly -1 is drawn as 0. An entry without times adds no
     * series. The result holds no "avg" key.
     */
    private static Properties getTableXYDataset(Vector data)
    {
        int size = data.size();
        Properties resData = new Properties();
        DefaultTableXYDataset dataset = new DefaultTableXYDataset();
        Double zero =new Double(0);
        Long startTime = null;
        Long endTime = null;
        String[] series = new String[size];
        String[] avg = new String[size];
        for(int j=0;j<size;j++)
        {
            Properties prop = (Properties) data.elementAt(j);
            Double[] value = (Double[])prop.get("Values");
            Long[] times = (Long[])prop.get("Times");
            String yaxis = NmsUtil.GetString(prop.getProperty("YAXISTEXT"));
            series[j]    = prop.get("seriesName")==null ? yaxis : (String) prop.get("seriesName");
            XYSeries xy = new XYSeries(series[j], true, false);
            if(times.length > 0)
            {
                startTime = times[0];
                endTime   = times[times.length-1];
        	    for (int i=0;i<times.length;i++)
                {
                    Long time = times[i];
                    Double val = value[i];
                    if (val.doubleValue() == -1) { val = zero; }
                    Date date = new Date(time.longValue());
                    xy.add(date.getTime(),val);
                }
                dataset.addSeries(xy);
            }
        }
        resData.put("dataset",dataset);
        resData.put("series",series);
        resData.put("startTime",startTime);
        resData.put("endTime",endTime);
        return resData;
    }

    /**
     * Bar chart over the chartProps start and end span. The subtitle is added only when
     * "graphTitle" is present and not "false". The time series are bucketed by
     * getTimeSeriesDataset, and drawing and saving are left to BarChart2d.createChart with a null
     * x-axis label.
     */
    public static String generateBarChart ( String title, Vector data,HttpSession session,PrintWriter out,Hashtable chartProps)
    {
        try
        {
            Date startTime = new Date(Long.parseLong((String) chartProps.get ( "start" )));
            Date endTime = new Date(Long.parseLong((String) chartProps.get ( "end" )));
            String sF = ReportUtil.getInstance().formatDefaultTime(startTime);
            String eF = ReportUtil.getInstance().formatDefaultTime(endTime);
            String graph = (String) chartProps.get("graphTitle");
            String graphTitle = "";
            if(graph == null || graph.equalsIgnoreCase("false")){
            }
            else {
                if (sF.equals(eF)) {
                    graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.Today") + "(" + sF + ")";
                } else {
                    graphTitle = graphTitle + NmsUtil.GetString("webclient.devices.graph.From") + " " + sF + " " + MessageFormat.format(NmsUtil.GetString("webclient.devices.graph.to"), new Object[]{eF});
                }
            }
            String xAxis = null ;
            String cusReport = (String)chartProps.get("isCustomReport");
            // The requested span, not the data's own range, sets the bucket size.
            Properties prop = getTimeSeriesDataset(data,cusReport ,startTime.getTime(), endTime.getTime());
            TimeSeriesCollection tsColl = (TimeSeriesCollection) prop.get("dataset");
            BarChart2d barChart=new BarChart2d(startTime,endTime, "");
            String wt = (String) chartProps.get("Width");
            String ht = (String) chartProps.get("Height");
            int h = 0;
            int w = 0;
            boolean dataPresent = false;
            if (ht != null)
                h = Integer.parseInt(ht);
            if (wt != null)
                w = Integer.parseInt(wt);
            return barChart.createChart(title, xAxis, (String)chartProps.get ( "Name"), session, out, tsColl, w, h, cusReport, graphTitle,null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns each entry into a TimeSeries whose bucket size depends on the requested span: up to
     * one hour uses minutes, up to 24 hours uses hours, and anything longer uses days. Only the
     * first sample that falls into a bucket is kept; later ones are skipped, not summed. For
     * example, over a 6-hour span, samples at 10:05 and 10:35 keep only the 10:05 value for hour
     * 10. Times may be Double[] or Long[].
     */
    private static Properties getTimeSeriesDataset(Vector data, String cusReport,long start, long end)
    {
        int size = data.size();
        Properties resData = new Properties();
        TimeSeriesCollection dataset=new TimeSeriesCollection();
        Long startTime  = new Long(0);
        Long endTime    = new Long(0);
        String[] series = new String[size];
        String[] seriesName = new String[size];
        String[] avg = new String[size];
        String yaxis = "";
        for(int j=0;j<size;j++)
        {
          Properties prop =(Properties) data.elementAt(j);
          boolean hourlyGraph=false;
          boolean dailyGraph=false;
          boolean rawGraph=false;
          Double[] value = (Double[])prop.get("Values");
          Object[] timesObj=(Object[])prop.get("Times");
          Long[] times=null;
          // Double timestamps are truncated to longs so that both input shapes are handled the
          // same way.
          if(timesObj instanceof Double[]){
                times=new Long[timesObj.length];
                int l=timesObj.length;
                for(int k=0;k<l;k++){
                    times[k]=((Double)timesObj[k]).longValue();

                }
          }else{
                times=(Long[])timesObj;
          }
          Double zero = new Double(0);
          yaxis = NmsUtil.GetString(prop.getProperty("YAXISTEXT"));
          String NameOfSeries = prop.getProperty("seriesName");
          if(NameOfSeries==null){
              NameOfSeries=yaxis;
          }

          // Series names are trimmed and passed through the string lookup, so a lookup key given
          // as a name comes out as the translated text.
          seriesName[j] =  NmsUtil.GetString(NameOfSeries.trim());
          series[j]=  NmsUtil.GetString(NameOfSeries.trim());
          // An entry without times still fills in its name slots but adds no series.
          if(times==null ||times.length <=0){
              continue;
          }
          // set the initial start and end time from the results
          startTime = times[0];
          // The returned start and end reflect the last entry that has times and stay 0 when none
          // has.
          endTime   = times[times.length-1];
          TimeSeries ts = null;
          // The bucket choice uses the caller's start and end, so every series in one call shares
          // the same bucket size.
          long timeDiff = end - start;
          OpManagerLogger.printLog(4, "ChartGenerator get Data Set StartTime= "+startTime.longValue() + " EndTime="+endTime.longValue());
          if(timeDiff <= 1000 * 60 * 60){
              ts = new TimeSeries(series[j],Minute.class);
              rawGraph=true;
          }else if(timeDiff <= 1000 * 60 * 60 * 24){
              ts = new TimeSeries(series[j],Hour.class);
              hourlyGraph=true;
          }else{
              ts=new TimeSeries(series[j],Day.class);
              dailyGraph=true;
          }

          for(int i=0;i<times.length;i++)
          {
              Long time = times[i];
              Double val = value[i];
              // A value of exactly -1 is plotted as 0.
              if(val.doubleValue() == -1) {
                  val = zero;
              }
              Date date = new Date(time.longValue());
              if(rawGraph){
                  // The getDataItem check skips a bucket that already holds a value, which keeps
                  // the first sample.
                  if(ts.getDataItem(new Minute(date))==null){
                      ts.add(new Minute(date), val);
                  }
              }else  if(hourlyGraph){
                  if(ts.getDataItem(new Hour(date))==null){
                      ts.add(new Hour(date), val);
                  }
              }
              if(dailyGraph){
                  if(ts.getDataItem(new Day(date))==null){
                      ts.add(new Day(date), val);
                  }
              }
          }
          dataset.addSeries(ts);

        }
        resData.put("seriesName",seriesName);
        resData.put("dataset",dataset);
        resData.put("series",series);
        resData.put("startTime",startTime);
        resData.put("endTime",endTime);
        return resData;
    }
    
    /**
     * Critical severity maps to red, trouble to orange, and every other severity to yellow.
     */
    private static java.awt.Color getColorForSeverity(int severity)
    {
        return (severity==OpManagerUtil.getInstance().getCriticalSeverity() ? java.awt.Color.red : severity==OpManagerUtil.getInstance().getTroubleSeverity() ? java.awt.Color.orange : java.awt.Color.yellow);
    }
    
     /**
      * Maps a threshold type to a comparison symbol preceded by ten spaces, so labels sit apart
      * from the marker. An unknown or null type returns null. The map is built anew on each call.
      */
     private static String getThresholdSymbol(String type)
    {
        Map<String,String> thMap = new HashMap<String,String>(4)
        {
            {
                put("max","          > ");
                put("min","          < ");
                put("equal","          = ");
                put("notEqual","          != ");
            }
        };
        return(thMap.get(type));
    }

}
