package i4;

/**
 * The holder of the policy texts of the login screen; the screen declares a field of this type and
 * leaves it empty, its policy texts being set on the form's own views.
 */
public final class PolicyViewHolder {
}
