import java.util.ListResourceBundle;

public class ValFrontResource extends ListResourceBundle {
    /**
     * Keys must match those read in ValFront; FATAL, ERROR and WARNING are looked up by the type
     * name passed to addErrorMessage.
     */
    static final Object[][] contents={
        {"FATAL", "[fatal error]"}, // for fatal error
        {"ERROR", "[error]"}, // for error
	{"WARNING", "[warning]"}, // for warning
	{"LINE_AND_COLUMN", "line {0}:column {1}:"}, //error message prefix
        {"USAGE", "Opening an XML file validates it. When errors occur, they are shown in a tab for each file that has errors."},
        {"T_USAGE", "USAGE"},
        // menu label (accelerator key is fixed, so no need to I18N)
        {"M_FILE", "File"},
        {"M_OPEN", "Open"}
    };
    
    public Object[][] getContents(){
        return contents;
    }
}
