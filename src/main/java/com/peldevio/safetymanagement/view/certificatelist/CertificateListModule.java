/*
 * Returns a new, empty, mutable list on each call, which the activity and presenter then share.
 */
package com.peldevio.safetymanagement.view.certificatelist;

import com.peldevio.safetymanagement.model.CertArea;

import java.util.ArrayList;
import java.util.List;

public class CertificateListModule {

	public static List<CertArea> provideList(){
		return new ArrayList<>();
	}
}
