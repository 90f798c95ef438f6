// Stand-in for the ad SDK's VAST ad data, which no registry serves: it holds the VAST XML.
package com.taltator.addapptr.ad;

public class VASTAdData {
    private final String xml;

    public VASTAdData(String xml) {
        this.xml = xml;
    }

    public String getXml() {
        return xml;
    }
}
