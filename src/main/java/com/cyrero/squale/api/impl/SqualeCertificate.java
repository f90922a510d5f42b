package com.cyrero.squale.api.impl;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class SqualeCertificate {
	
	/**
	 * Returns true only if the chain validates against the device CA store. Any parse or
	 * validation error returns false. certificate must be non-null, because the length log runs
	 * outside the try.
	 */
	public static boolean checkCertificate(byte[] certificate)
	{
	  Log.d("SqualeLibrary", "checkCertificate len="+certificate.length);
		
      try {
    	// Load the android CA key store
          KeyStore ks ;
          ks = KeyStore.getInstance("AndroidCAStore");
          // AndroidCAStore needs no stream or password and holds both system and user-installed
          // CAs.
          ks.load(null, null);
          
    	  
    	  // Parse the certificates passed in
          CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
          InputStream in = new ByteArrayInputStream(certificate);
          // The byte array may hold several certificates. Their order becomes the path order, so
          // the end-entity certificate must come first.
          Collection<? extends Certificate> c = certFactory.generateCertificates(in); 
          // Bytes that hold no certificate parse to an empty chain, which would validate.
          if (c.isEmpty()) return false;
          
          // validation parameters trusting the android CA key store
          PKIXParameters params = new PKIXParameters(ks);
          // disable look-up of certificate revocation status
          params.setRevocationEnabled(false);
          
    	  // import the expected certificate chain 
    	  CertPath certPath = certFactory.generateCertPath(new ArrayList<Certificate>(c));
          
    	  // Verify the certificate chain with the ks key store
          CertPathValidator certPathValidator = CertPathValidator.getInstance(CertPathValidator.getDefaultType()); 
          // validate, the check  should be performed against the system CA key store
      
          
          CertPathValidatorResult certValResult = certPathValidator.validate(certPath, params);
          
          // Analyze the result
          PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)certValResult;
          // Reaching this point means validation passed. The trust anchor is read only for
          // logging.
          TrustAnchor ta = result.getTrustAnchor();
          X509Certificate rootCert = ta.getTrustedCert();
          Log.d("SqualeLibrary","checkCertificate  trustName="+ta.getCAName()+",issuerDN="+rootCert.getIssuerDN());
          
          
          return true;
      } catch (Exception ex) {
    	  Log.e("SqualeLibrary","checkCertificate  failed ",ex);
      }
      
      return false;
	}
}
