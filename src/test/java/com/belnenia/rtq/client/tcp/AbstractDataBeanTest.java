/*
 * Checks that AbstractDataBean tells a listener registered for one field name about changes to
 * that field only. It uses a small Quote subclass that writes NOMINAL and VOLUME through setValue.
 */
package com.belnenia.rtq.client.tcp;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractDataBeanTest {

	static class Quote extends AbstractDataBean {
		void setNominal(String nominal) {
			setValue(RTQSecuritiesInfoFields.NOMINAL, nominal);
		}

		void setVolume(String volume) {
			setValue(RTQSecuritiesInfoFields.VOLUME, volume);
		}
	}

	@Test
	public void listenerIsToldOfItsFieldsChangesOnly() {
		final List events = new ArrayList();
		Quote quote = new Quote();
		quote.addPropertyChangeListener(RTQSecuritiesInfoFields.NOMINAL, new DataChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				events.add(evt);
			}
		});

		quote.setNominal("62.50");
		quote.setVolume("1000");
		quote.setNominal("62.50");
		quote.setNominal("63.00");

		// Four writes give two events. The first NOMINAL write is one. The VOLUME write goes to
		// another field and the repeated 62.50 is no change, so neither counts. The change from
		// 62.50 to 63.00 is the second.
		assertEquals(2, events.size());
		PropertyChangeEvent last = (PropertyChangeEvent) events.get(1);
		assertEquals("62.50", last.getOldValue());
		assertEquals("63.00", last.getNewValue());
	}
}
