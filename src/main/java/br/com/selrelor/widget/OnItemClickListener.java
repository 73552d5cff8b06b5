/*
 * Callback told which CalendarView item was clicked and its position.
 */
package br.com.selrelor.widget;

public abstract interface OnItemClickListener
{
  public abstract void onClick(CalendarView.Item item, int position);
}
