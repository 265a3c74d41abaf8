/*
 * Names sixty gradient colour choices, with no codes or conversion helpers.
 */
package com.seltedex.enums;

public enum GradientColors
{
  /**
   * Ordered roughly by hue from reds to pinks, followed by two smoke shades; inserting a constant
   * shifts every later ordinal.
   */
  Ruby, Fire_Engine, Burgundy, Brick_Red, Vermillion, Red, Carmine, Orange_Red, Dark_Orange, Pumpkin, Orange, Orange_Peel,
  Coral, Terracota, Brown, Chocolate, Sienna, Dark_Coffee, Sepia, Umber, Tans, Bronze, Amber, Gold, Sunglow, Lemon, Pear,
  Lime, Chlorophyll, Foliage, Olive, Army, Grass, Kelly_Green, Forest, Green, Emerald, Turquoise, Teal, Cold_Blue, Cyan,
  Aquamarine, Ice, Peace, Denim, Steel_Blue, Azure, Royal_Blue, Navy_Blue, Indigo, Violet, Fuschia, Carnation_Pink, Salmon,
  French_Rose, Pink, Magenta, Cerise, Smoke, Smoke_Green;
}
