/*
 * Extends the activity base contract with a callback for switching to a page by its position.
 */
package br.com.selrelor.controller.presenter.base;

public interface Base extends br.com.selrelor.controller.activity.base.Base {

    void onSwitchPage(int position);

}
