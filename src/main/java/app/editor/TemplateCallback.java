/*
 * Reports a chosen template, plus separate start and finish signals that carry no argument.
 */
package app.editor;

import dallavan.com.photoblender.model.TemplateModel;

/**
 * Callback for template selection.
 */
public interface TemplateCallback {
    void onTemplateSelected(TemplateModel template);
    void onStart();
    void onFinish();
}
