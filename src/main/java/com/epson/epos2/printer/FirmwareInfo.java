package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

import org.json.JSONObject;

public class FirmwareInfo {

    /**
     * Stays null when built with the three-argument constructor.
     */
    private JSONObject json;
    private String model;
    private String version;
    private String requestModel;

    /**
     * Constructor
     * @param printerSpec PrinterSpec JSON 문자열
     * @throws Epos2Exception
     */
    public FirmwareInfo(String printerSpec) throws Epos2Exception {
        // Expects PrinterSpec.Product with PrinterFirmVersion and ProductName. TypeName, when
        // present, replaces ProductName as the model. Any parse error or missing key becomes
        // Epos2Exception(4).
        try {
            // json parsing
            json = new JSONObject(printerSpec);

            // PrinterSpec/Product/PrinterFirmVersion에서
            version = json.getJSONObject("PrinterSpec").getJSONObject("Product").getString("PrinterFirmVersion");
            // PrinterSpec/Product/ProductName 또는 PrinterSpec/Product/TypeName에서
            model = json.getJSONObject("PrinterSpec").getJSONObject("Product").getString("ProductName");
            if (json.getJSONObject("PrinterSpec").getJSONObject("Product").has("TypeName")) {
                model = json.getJSONObject("PrinterSpec").getJSONObject("Product").getString("TypeName");
            }

            // 이 Constructor로 만든 경우 request model은 "" 값을 가진다.
            this.requestModel = "";

        } catch (Exception e) {
            throw new Epos2Exception(4);
        }
    }

    /**
     * No JSON is kept here, so getJson returns null for these objects.
     */
    public FirmwareInfo(String model, String version, String requestModel) {
        this.model = model;
        this.version = version;
        this.requestModel = requestModel;
    }

    /**
     * @return the json
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @return the requestModel. If constructed from a printer spec, return "".
     */
    public String getRequestModel() {
        return requestModel;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
