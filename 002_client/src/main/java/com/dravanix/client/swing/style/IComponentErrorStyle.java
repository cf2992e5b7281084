/*
 * Marker type: ComponentStyleManager files styles that implement it as error styles, not normal
 * ones.
 */
package com.dravanix.client.swing.style;

public interface IComponentErrorStyle extends IComponentStyle
{

}
