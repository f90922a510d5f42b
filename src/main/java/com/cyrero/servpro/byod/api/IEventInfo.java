package com.cyrero.servpro.byod.api;

/** 
 * Information from the stack
 * 
 *
 */
public interface IEventInfo {

    /**
     * Get the source of the info
     * 
     * @return the source
     */
    public String getSourceAsString();
    
    /**
     * Get the source of the info
     * 
     * @return the source
     */
    public StackSource getSource();

    /**
     * Get the origin of the info
     * 
     * @return the origin
     */
    public String getOriginValueAsString();
    
    /**
     * Get the origin of the info
     * 
     * @return the origin
     */
    public StackOriginValue getOriginValue();
    
    /**
     * Get the state of the origin
     * 
     * @return the state
     */
    public String getOriginStateAsString();
    
    /**
     * Get the state of the origin
     * 
     * @return the state
     */
    public StackOriginState getOriginState();
    
    /**
     * Get the severity of the info
     * 
     * @return the severity
     */
    public String getReasonSeverityAsString();
    
    /**
     * Get the severity of the info
     * 
     * @return the severity
     */
    public StackReasonSeverity getReasonSeverity();
    
    /**
     * Get the value of the reason
     * 
     * @return the value
     */
    public String getReasonValueAsString();
    
    /**
     * Get the value of the reason
     * 
     * @return the value
     */
    public StackReasonValue getReasonValue();
    
    /**
     * Get the reason service
     * 
     * @return the service
     */
    public String getReasonServiceAsString();
    
    /**
     * Get the reason service
     * 
     * @return the service
     */
    public StackReasonService getReasonService();
    
    /**
     * Get the reason comment
     * 
     * @return the comment
     */
    public String getReasonComment();
    
    /**
     * Get the reference of the reason
     * 
     * @return the reference
     */
    public String getReasonReference();
    
    /**
     * Get the fingerprint of the certificate
     * 
     * @return the fingerprint
     */
    public String getCertificateFingerPrint();
    
    /**
     * Get the raw XML event
     * 
     * @return the XML event
     */
    public String getRawEvent();
}
