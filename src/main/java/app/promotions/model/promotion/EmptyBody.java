/*
 * Field-less Gson target for discountModeDetails; any JSON object there loses its keys.
 */
package app.promotions.model.promotion;

public class EmptyBody {

}
