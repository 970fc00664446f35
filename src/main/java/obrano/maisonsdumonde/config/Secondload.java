/*
 * Describes one second-load image entry with its dates and delay, filled by ConfigParser from
 * secondload attributes.
 */
package obrano.maisonsdumonde.config;

import java.io.Serializable;

public class Secondload implements Serializable {

    private static final long serialVersionUID = 1L;
    private String img;
    private String imgV;
    private String imgH;
    private String startDate;
    private String endDate;
    private String delay;

    /**
     * imgV and imgH start as empty strings, not null.
     */
    public Secondload() {
        setImg(null);
        setStartDate(null);
        setEndDate(null);
        setDelay(null);
        imgV="";
        imgH="";
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    /**
     * An empty value falls back to img plus "_ipadP": img "promo" gives "promo_ipadP". img must
     * therefore be set first, and a null img gives "null_ipadP".
     */
    public void setImgV(String imgV) {
        if("".equals(imgV)) {
            this.imgV=img+"_ipadP";
        }else{
            this.imgV=imgV;
        }

    }

    public String getImgV() {
        return imgV;
    }

    /**
     * Same fallback as setImgV, with the suffix "_ipadL"; any other value, including null, is kept
     * as given.
     */
    public void setImgH(String imgH) {
        if("".equals(imgH)) {
            this.imgH=img+"_ipadL";
        }else{
            this.imgH=imgH;
        }
    }

    public String getImgH() {
        return imgH;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getDelay() {
        return delay;
    }
}
