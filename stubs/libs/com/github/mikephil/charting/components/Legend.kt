// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Legend), which no registry
// here serves: the code only turns it off, and the stand-in chart draws no legend.
package com.github.mikephil.charting.components

class Legend : ComponentBase()
