package com.melnenor.benchmarks;

/**
 * Stores information about the result of an OCIL user action.
 */
public class OcilActionResult {


    /** No status value assigned to this action
     */
    public static final int STATUS_NONE = 0;


    /** This action was a "pass"
     */
    public static final int STATUS_PASS = 1;


    /** This action was a "fail"
     */
    public static final int STATUS_FAIL = 2;


    /** Status of the action
     * (one of the constants defined in this class).
     */
    private int status;


    /** Reference to the action which generated this status response.
     */
    private String actionReference;
    

    /** Constructor
     * @param status_code Code describing the action(one of the STATUS constants or -1 for unknodwn response).
     */
    public OcilActionResult(int status_code)   {
        // Any int is kept as given, including -1 for an unknown response; no range check is made.
        status = status_code;
        actionReference = null;
    }


    /** Constructor
     * @param action_reference The referenced action that generated the post code(e.g., "obrm:cve:todo:1:action:1")
     */
    public OcilActionResult(String action_reference)   {
        actionReference = action_reference;
        // A reference-only result starts with no status.
        status = STATUS_NONE;
    }


    /** Constructor
     * @param action_reference The referenced action that generated the post code(e.g., "obrm:cve:todo:1:action:1")
     * @param status_code The action's status(one of the STATUS constants or -1 for unknodwn response).
     */
    public OcilActionResult(int status_code, String action_reference)   {
        actionReference = action_reference;
        status = status_code;
    }


    public int getStatusCode()  { return status; }
    public String getActionReference() {return actionReference; }

}
