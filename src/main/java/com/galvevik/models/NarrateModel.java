/*
 * Holds three flags that say whether each of three tutorials should be shown. The constructor
 * turns int inputs into booleans, and the setters change the flags one at a time.
 */
package com.galvevik.models;

public class NarrateModel {
    private int id;
    private boolean showInvoicePayTutorial;
    private boolean showCreateInvoiceTutorial;
    private boolean showRequestPayoutTutorial;

    public boolean isShowInvoicePayTutorial() {
        return showInvoicePayTutorial;
    }

    public void setShowInvoicePayTutorial(boolean showInvoicePayTutorial) {
        this.showInvoicePayTutorial = showInvoicePayTutorial;
    }

    public boolean isShowCreateInvoiceTutorial() {
        return showCreateInvoiceTutorial;
    }

    public void setShowCreateInvoiceTutorial(boolean showCreateInvoiceTutorial) {
        this.showCreateInvoiceTutorial = showCreateInvoiceTutorial;
    }

    public boolean isShowRequestPayoutTutorial() {
        return showRequestPayoutTutorial;
    }

    public void setShowRequestPayoutTutorial(boolean showRequestPayoutTutorial) {
        this.showRequestPayoutTutorial = showRequestPayoutTutorial;
    }

    /**
     * Only an argument of exactly 1 gives true, so NarrateModel(1, 0, 2) sets only
     * showInvoicePayTutorial. The id field is not set here and stays 0.
     */
    public NarrateModel(int showInvoicePayTutorial, int showCreateInvoiceTutorial, int showRequestPayoutTutorial) {
        this.showInvoicePayTutorial = showInvoicePayTutorial == 1;
        this.showCreateInvoiceTutorial = showCreateInvoiceTutorial == 1;
        this.showRequestPayoutTutorial = showRequestPayoutTutorial == 1;
    }
}
