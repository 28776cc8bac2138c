/*
 * Validates one XML file with a validating SAX parser and shows the results in a Swing tabbed
 * panel. main builds the panel, then either loads the single command-line file or warms up the
 * parser, and adds a File/Open menu whose action calls loadFile. loadFile clears all tabs and the
 * entity map, then parses the file with a handler that sends each error, fatal error and warning
 * to addErrorMessage, which groups messages into one ErrorsPerEntity tab per system id. isValid is
 * shared between loadFile and that handler. The usage tab is re-added as the last tab after every
 * load, and all labels come from the ValFrontResource bundle loaded in the constructor.
 */
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValFront extends JPanel {
    
    JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Keys are the system ids reported by SAXParseException. loadFile clears this together with
     * the tabs, so a stale entry never points at a removed tab.
     */
    protected Hashtable entities=new Hashtable(); //stores ErrorsPerEntity per entity
    /**
     * Set true just before parsing and cleared only by error or fatalError callbacks, so warnings
     * alone still leave a document valid.
     */
    public boolean isValid=false;
    /**
     * Built lazily once and reused; tabbedPane.removeAll detaches it but does not discard it.
     */
    UsageTab usageTab;
    ResourceBundle resource;
    
    // basic document for warming up JAXP
    static final String warmupDoc = 
    "<?xml version='1.0'?>"+
    "<!DOCTYPE root [ "+
    "<!ELEMENT root (child)*>"+
    "<!ELEMENT child (#PCDATA)>"+
    "<!ATTLIST child attr CDATA #REQUIRED>"+
    "]>" + 
    "<root>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "<child attr='value'>text</child>"+
    "</root>";

    /**
     * Static so that the anonymous menu listener in main can reach the panel and frame.
     */
    static ValFront app;
    static JFrame f;

    public ValFront() {
        super();
        setLayout(new BorderLayout());
        add("Center", tabbedPane);
        
        // This must come before addUsageTab, because the UsageTab constructor and getTitle both
        // read resource. The default locale picks the bundle, so ValFrontResource_ja applies under
        // Japanese.
        resource=ResourceBundle.getBundle("ValFrontResource");
        addUsageTab();
    }
    
    public ResourceBundle getResource(){
        return resource;
    }
    
    /**
     * Parses the inline document with a validating parser and a DefaultHandler whose events are
     * discarded. main calls this only when no file is given.
     */
    public void warmupParser(){
        try {
            // use the simplest way to instantiate a parser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(true);
            SAXParser parser = factory.newSAXParser();
            // StringBufferInputStream keeps only the low eight bits of each char, which the
            // all-ASCII document fits.
            InputStream in = new StringBufferInputStream(warmupDoc);
            parser.parse(in, new DefaultHandler());
        } 
        catch (Exception e) {
            e.printStackTrace();
            // failing to warm up the parser is not fatal; don't rethrow
            // so the application still starts.
        }
    }
    
    public boolean loadFile(String filename) {
        tabbedPane.removeAll();
        entities.clear();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        
        isValid = false;
        try {
            spf.setValidating(true);
            // Namespace processing is off, so prefixed names such as a:b are validated as plain
            // DTD names.
            spf.setFeature("http://xml.org/sax/features/namespaces",false);
	    try{
		// This feature is specific to the Apache parser. Others may reject it with a SAXException
		// subclass, which is ignored, and then parsing ends at the first fatal error.
		spf.setFeature("http://apache.org/xml/features/continue-after-fatal-error",true);
	    }
	    catch(SAXException se){
		// ignore
	    }
            SAXParser sp = spf.newSAXParser();
            // If creating the parser throws, the catch returns false before this assignment
            // matters.
            isValid = true;
            
            // Overriding fatalError without rethrowing lets parsing carry on after it when the
            // continue feature was accepted.
            sp.parse( new File(filename), new HandlerBase() {
                public void error(SAXParseException e) {
                    addErrorMessage("ERROR",e);
                    isValid = false;
                }
                
                public void fatalError(SAXParseException e) {
                    addErrorMessage("FATAL",e);
                    isValid = false;
                }

                public void warning(SAXParseException e) {
                    addErrorMessage("WARNING",e);
                }
            });
        }
        catch (Exception ex) {
            // the parse stopped (e.g. a file that can't be read): show why in the file's tab
            new ErrorsPerEntity(filename).append(resource.getString("FATAL") + ex + "\n");
            // Needed here as well, because the early return skips the call further down.
            addUsageTab();
            return false;
        }

        if( isValid ) {
            // report that the file is valid
            // if an error or fatal error occurs, the handler clears isValid
            // before parsing finishes.
            // So if we are here, then the document is valid
            ErrorsPerEntity errors = new ErrorsPerEntity(filename);
            // The tab is titled with the filename after its last '/'.
            errors.append("[OK] document is valid.");
        }
        
        // Added after any error tabs, so usage is always the last tab.
        addUsageTab();
        
        tabbedPane.requestFocus();
        
        return isValid;
    }
        
    protected void addErrorMessage(String type, SAXParseException e) {
        Object args[] = {
            new Integer(e.getLineNumber()),
            new Integer(e.getColumnNumber())
        };
        
        String errorStr = resource.getString(type)
                        + MessageFormat.format( resource.getString("LINE_AND_COLUMN"), args ) // a line and column number of the error
                        + e.getMessage()                + "\n";

        // group information per entity      
        String sid = e.getSystemId();

        // The first message for a system id creates its tab, and later messages from the same
        // entity append to that tab.
        ErrorsPerEntity errors = (ErrorsPerEntity) entities.get(sid);
        if( errors==null ) {
            // append a new tab
            errors = new ErrorsPerEntity(sid);
            entities.put( sid, errors );
        }
        
        errors.append(errorStr);
    }

    protected void addUsageTab(){
        if(usageTab==null){
            usageTab = new UsageTab(this);
        }
        tabbedPane.addTab( usageTab.getTitle(), usageTab );
    }
    
    /**
     * The constructor itself adds the tab, so creating one is what shows it. loadFile's OK and
     * catch branches create one without storing it in entities.
     */
    class ErrorsPerEntity {
        JTextArea errors;
        
        // create a new tab
        ErrorsPerEntity( String entityURL ) {
            // For example, "file:/data/a.xml" gives "a.xml". With no '/', lastIndexOf returns -1
            // and the whole string becomes the title.
            String title = entityURL.substring(entityURL.lastIndexOf('/')+1);
            errors = new JTextArea();
            errors.setEditable(false);
            errors.setLineWrap(true);
            errors.setWrapStyleWord(true);
            // Horizontal scrolling is off because the text area wraps lines at word boundaries.
            tabbedPane.addTab( title, new JScrollPane(errors,
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) );
        }
        
        void append( String msg ) {
            errors.append(msg);
        }
    }
    
    static class UsageTab extends JScrollPane{
        JTextArea area;
        private final ValFront front;
        
        /**
         * It keeps the ValFront so it can read that panel's resource bundle for both the text and
         * the tab title.
         */
        UsageTab(ValFront front) {
            super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            this.front = front;
            area = new JTextArea();
            area.setEditable(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.append(front.resource.getString("USAGE"));
            setViewportView(area);
        }
        
        String getTitle(){
            return front.resource.getString("T_USAGE");
        }
    }     

    public static void main(String[] args) {
        app = new ValFront();

        // Exactly one argument loads that file before any frame exists. Any other count only warms
        // up the parser.
        if( args.length == 1 )  app.loadFile(args[0]);
        else                    app.warmupParser();

        f = new JFrame("XML Validator Frontend");
        JMenuBar b = new JMenuBar();
        JMenu m;
        JMenuItem item;
        
        // The "(F)" appended to the translated label shows the fixed mnemonic key.
        m = new JMenu(app.getResource().getString("M_FILE")+"(F)");
        m.setMnemonic('F');
        
        item = new JMenuItem(app.getResource().getString("M_OPEN")+"(O)...");
        item.setMnemonic('O');
        item.setAccelerator(KeyStroke.getKeyStroke('O',InputEvent.CTRL_MASK));
        m.add(item);
        
        b.add(m);
        f.setJMenuBar(b);
        f.getContentPane().add("Center", app);
        
        item.addActionListener( new ActionListener() {
            // Remembers the last directory across opens, starting from the current directory.
            String dir=".";
            // show a file dialog
            FileDialog dlg=new FileDialog( f, "Open File", FileDialog.LOAD);
            
            public void actionPerformed(ActionEvent e) {
                dlg.setDirectory(dir);
                dlg.setFile("*.xml");
                dlg.setModal(true);
                // Because the dialog is modal, show blocks until the user picks a file or cancels.
                dlg.show();

                dir = dlg.getDirectory(); // update the relative directory
                
                // getFile returns null when the dialog is cancelled.
                if( dlg.getFile()==null ) return; // CANCELED
                
                File file = new File( dir, dlg.getFile() );
                // A typed name that does not exist only beeps. The tabs keep the previous result.
                if( !file.exists() )
                    Toolkit.getDefaultToolkit().beep();
                else {
                    // The title ends as "valid:" or "error:" depending on loadFile's return value.
                    f.setTitle("validating: "+dlg.getFile());
                    if(!app.loadFile(file.getPath()))
                        f.setTitle("error: "+dlg.getFile());
                    else
                        f.setTitle("valid: "+dlg.getFile());
                    
                }
            }
        } );
        
        // Both closing and closed end the JVM, whichever event arrives.
        f.addWindowListener( new WindowAdapter() {
	    public void windowClosing(WindowEvent e) { System.exit(0); }
            public void windowClosed(WindowEvent e) { System.exit(0); }
        });

        f.setSize( 480, 320 );
        f.setVisible( true );
        
    
        
    }
}
