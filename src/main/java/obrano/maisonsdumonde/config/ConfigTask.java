/*
 * Holds one task entry from the config XML; ConfigParser copies its fields from the task element's
 * attributes and text. setStartEndPage derives the startPage and endPage lists from the gotopage
 * string, and those lists stay null until it is called.
 */
package obrano.maisonsdumonde.config;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class ConfigTask implements Serializable {

    private static final long serialVersionUID = 1L;
    private String tag;
    private String device;
    private String noexit;
    private String type;
    private String lib;
    private String url;
    private String gotopage;
    private String img;
    private String desc;

    private String zone;

    private List<String> startPage;
    private List<String> endPage;

    /**
     * gotopage starts as "1"; the other strings start as null.
     */
    public ConfigTask() {
        setTag(null);
        setDevice(null);
        setNoexit(null);
        setType(null);
        setLib(null);
        setUrl(null);
        setZone(null);
        setGotopage("1");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    public void setNoexit(String noexit) {
        this.noexit = noexit;
    }

    public String getNoexit() {
        return noexit;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public String getLib() {
        return lib;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getGotopage() {
        return gotopage;
    }

    public void setGotopage(String gotopage) {
        this.gotopage = gotopage;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getStartPage() {
        return startPage;
    }

    public void setStartPage(List<String> startPage) {
        this.startPage = startPage;
    }

    public List<String> getEndPage() {
        return endPage;
    }

    public void setEndPage(List<String> endPage) {
        this.endPage = endPage;
    }

    /**
     * Trace with gotopage "1-3|5-8" and separator "-": the parts "1-3" and "5-8" give startPage
     * ["1","5"] and endPage ["3","8"]. The separator is a regular expression, because it goes to
     * String.split.
     */
    public void setStartEndPage(String separator)
    {
        this.startPage=new Vector<>();
        this.endPage=new Vector<>();
        // Errors are swallowed and what was added so far is kept: "1-3|5" yields startPage
        // ["1","5"] but endPage ["3"], so the lists can differ in length, and a null gotopage
        // leaves both empty.
        try
        {
            String[] s=gotopage.split("\\|");
            for(int i=0;i<s.length;i++) {
                String[] ss=s[i].split(separator);
                this.startPage.add(ss[0]);
                this.endPage.add(ss[1]);
            }
        }
        catch(Exception e) {}
    }
}
