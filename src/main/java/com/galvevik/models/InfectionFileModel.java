/*
 * Tracks one file attached to an infection record, pairing a local path with a server-side name
 * and an upload flag. Three constructors fill different subsets of fields; any field a constructor
 * skips keeps its Java default until a setter is called.
 */
package com.galvevik.models;

public class InfectionFileModel
{
    public String localfile, serverfile;
    public String infectionguid;
    public Long infectionid;
    /**
     * Unlike the boolean flags in the other models, isuploaded stays an int, so callers must
     * compare it themselves.
     */
    public int isuploaded;
    public Long dateadded;
    public int id;

    public InfectionFileModel(int id, String localfile, String serverfile, String infectionguid, Long infectionid, int isuploaded, Long dateadded) {
        this.localfile = localfile;
        this.serverfile = serverfile;
        this.infectionguid = infectionguid;
        this.infectionid = infectionid;
        this.isuploaded = isuploaded;
        this.dateadded = dateadded;
        this.id = id;
    }

    public String getLocalfile() { return localfile; }

    public void setLocalfile(String localfile) { this.localfile = localfile; }

    public String getServerfile() { return serverfile; }

    public void setServerfile(String serverfile) { this.serverfile = serverfile; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getInfectionguid() { return infectionguid; }

    public void setInfectionguid(String infectionguid) { this.infectionguid = infectionguid; }

    public Long getInfectionid() { return infectionid; }

    public void setInfectionid(Long infectionid) { this.infectionid = infectionid; }

    public int getIsuploaded() { return isuploaded; }

    public void setIsuploaded(int isuploaded) { this.isuploaded = isuploaded; }

    public Long getDateadded() { return dateadded; }

    public void setDateadded(Long dateadded) { this.dateadded = dateadded; }

    /**
     * Leaves id and isuploaded at 0.
     */
    public InfectionFileModel(String localfile, String serverfile, String infectionguid, Long infectionid, Long dateadded) {
        this.localfile = localfile;
        this.serverfile = serverfile;
        this.infectionguid = infectionguid;
        this.infectionid = infectionid;
        this.dateadded = dateadded;
    }

    /**
     * Sets only the local path, guid and date; serverfile and infectionid stay null, and id and
     * isuploaded stay 0.
     */
    public InfectionFileModel(String localfile, String infectionguid, Long dateadded) {
        this.localfile = localfile;
        this.infectionguid = infectionguid;
        this.dateadded = dateadded;
    }
}
