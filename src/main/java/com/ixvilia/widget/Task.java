/*
 * Declares an abstract unit of work whose subclasses implement execute.
 */
package com.ixvilia.widget;

/**
 * 执行任务基类
 *
 */

public abstract class Task {
    abstract public void execute();
}
