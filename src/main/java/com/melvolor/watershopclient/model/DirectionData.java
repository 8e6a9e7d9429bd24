/*
 * Serializable holder for a single agreement text string, read and set through one accessor pair.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

public class DirectionData  implements Serializable {
	
	private String AgreementContent;

	public String getAgreementContent() {
		return AgreementContent;
	}

	public void setAgreementContent(String agreementContent) {
		AgreementContent = agreementContent;
	}
	
	

}
