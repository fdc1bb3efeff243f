/*
 * Field-less Gson target for details; the JSON object's keys are dropped and only its presence
 * survives.
 */
package app.promotions.model.promotion;

public class PromotionDetails {

}
