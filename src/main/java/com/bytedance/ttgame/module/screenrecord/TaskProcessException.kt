/*
 * Exception that carries a highlight processing status out of a failed step.
 */
package com.bytedance.ttgame.module.screenrecord

class TaskProcessException(val taskHighlightProcessStatus: IProcessTask.TaskHighlightProcessStatus) : Exception()
