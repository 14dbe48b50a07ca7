/*
 * Pairs one DECalendarEvent with one DECalendarConfirmation so that both can be passed around as a
 * single value. The no-argument constructor leaves both fields null until the setters fill them.
 */
package com.zalrato.parents.models;

public class DECalendarEventConfirmation {

    private DECalendarEvent event;
    private DECalendarConfirmation confirmation;

    public DECalendarEventConfirmation() {
        super();
    }
    public DECalendarEventConfirmation(DECalendarEvent event, DECalendarConfirmation confirmation) {
        super();
        this.event = event;
        this.confirmation = confirmation;
    }

    public final DECalendarEvent getEvent() {
        return event;
    }

    public final void setEvent(DECalendarEvent event) {
        this.event = event;
    }

    public final DECalendarConfirmation getConfirmation() {
        return confirmation;
    }

    public final void setConfirmation(DECalendarConfirmation confirmation) {
        this.confirmation = confirmation;
    }
}
