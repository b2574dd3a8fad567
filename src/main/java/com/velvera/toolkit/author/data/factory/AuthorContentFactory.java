/*
 * Wraps a Contributor in a FlowItem of type 'contact'; the adapter renders every non-'buzz' type,
 * this one included, as a contact card.
 */
package com.velvera.toolkit.author.data.factory;

import com.velvera.toolkit.content.Contributor;
import com.velvera.toolkit.content.FlowItem;
import com.velvera.toolkit.content.SimpleFlowItemFactory;

public class AuthorContentFactory extends SimpleFlowItemFactory{

   public static final String TYPE_CONTACT = "contact";

   public static FlowItem createContact(Contributor contributor) {
      return new FlowItem(TYPE_CONTACT, contributor);
   }
}
