/*
 * Section row for IM lists: either a titled header or one wrapped IM.
 */
package com.calnonia.plugin.im;

import com.chad.library.adapter.base.entity.SectionEntity;

public class MySection extends SectionEntity<IM> {
	public MySection(boolean isHeader, String header) {
		super(isHeader, header);
	}

	public MySection(IM person) {
		super(person);
	}
}
