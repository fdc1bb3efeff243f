/*
 * Field-less Gson target: any JSON object mapped here is accepted and its keys ignored.
 */
package app.promotions.model;

public class EmptyPayload {

}
