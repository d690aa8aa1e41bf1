/*
 * Mutable record of one doc allocation tied to an infection, exposed as public fields; two
 * constructors fill different subsets.
 */
package com.galvevik.models;

public class AllocatedDocsModel {
    public String docemail;
    public String docfirstname;
    public String doclastname;
    public String docprofile;
    public int id;
    public int docid;
    public String docusername;
    public String docfullname;
    public Long infectionid;
    public int sent;
    public String infectionguid;
    public Long dateadded;
    public Long datesent;

    /**
     * Full constructor; leaves docemail, docfirstname, doclastname and docprofile null, so callers
     * assign those public fields directly.
     */
    public AllocatedDocsModel(int id, int docid, String docusername, String docfullname, Long infectionid, int sent, String infectionguid, Long dateadded, Long datesent) {
        this.id = id;
        this.docid = docid;
        this.docusername = docusername;
        this.docfullname = docfullname;
        this.infectionid = infectionid;
        this.sent = sent;
        this.infectionguid = infectionguid;
        this.dateadded = dateadded;
        this.datesent = datesent;
    }

    /**
     * Shorter constructor: id stays 0 and infectionguid and datesent stay null, along with the
     * four doc name and profile fields.
     */
    public AllocatedDocsModel(int docid, String docusername, String docfullname, Long infectionid, int sent, Long dateadded) {
        this.docid = docid;
        this.docusername = docusername;
        this.docfullname = docfullname;
        this.infectionid = infectionid;
        this.sent = sent;
        this.dateadded = dateadded;
    }
}
