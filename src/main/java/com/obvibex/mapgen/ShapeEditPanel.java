/*
 * An empty Swing panel that adds no fields, methods or components.
 */
package com.obvibex.mapgen;

import javax.swing.JPanel;

public class ShapeEditPanel extends JPanel
{
}
