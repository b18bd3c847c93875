/*
 * Serializable background fill setting made of a fill type, a color string and an image path; the
 * shorter constructors keep COLOR, opaque black and an empty path unless given.
 */
package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GBackgroundFillType

import java.io.Serializable

class GBackgroundFillInfo:Serializable{
   var backGroundType:GBackgroundFillType=GBackgroundFillType.COLOR
   var fillColor:String =  "#FF000000"
   var fillImagePath:String=""

    constructor()
    constructor(type:GBackgroundFillType){
       backGroundType=type
   }
    constructor(type: GBackgroundFillType, fillColor:String,fillImagePath:String){
       backGroundType=type
       this.fillColor=fillColor
       this.fillImagePath=fillImagePath
   }

}
