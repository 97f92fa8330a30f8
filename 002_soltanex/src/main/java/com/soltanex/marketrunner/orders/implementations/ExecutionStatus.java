package com.soltanex.marketrunner.orders.implementations;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * States which status the order currently has and to which statuses it can move to.
 * <p/>
 * The transition will be validate in {@link OrderImpl#changeStatus(ExecutionStatus)}
 */
public enum ExecutionStatus {
	/**
	 * A constant with no next status is final. A constant may only list constants declared above
	 * it, because later ones do not exist yet while it is built.
	 */
	Cancelled(false),
	Rejected(false),
	Rejecting(false, Rejected),
	BeingCancelled(false, Rejecting, Cancelled),
	Filled(false),
	/**
	 * PartiallyFilled is the only status that accepts itself as the next status.
	 */
	PartiallyFilled(true, Filled, BeingCancelled, Rejecting, Cancelled),
	InMarket(false, PartiallyFilled, Filled, BeingCancelled, Rejecting, Cancelled),
	Pending(false, InMarket, BeingCancelled, Rejecting, Cancelled);

	private final Set<ExecutionStatus> nextPossibleStatus;

	/**
	 * Built on first use rather than in the constructor, because not all constants exist while the
	 * constructor runs.
	 */
	private EnumSet<ExecutionStatus> validTransitions;

	ExecutionStatus(boolean acceptSelfAsNextStatus, ExecutionStatus... nextPossibleStatuses) {
		Set<ExecutionStatus> nextPossibleStatusBuilder = Sets.newHashSet();
		nextPossibleStatusBuilder.addAll(Arrays.asList(nextPossibleStatuses));
		if (acceptSelfAsNextStatus)
			nextPossibleStatusBuilder.add(this);
		nextPossibleStatus = nextPossibleStatusBuilder;
	}

	public boolean acceptNextStatus(ExecutionStatus nextStatus) {
		//lazily build the EnumSet of transitions, once per constant
		if (null==validTransitions){
			validTransitions = validTransitions(nextPossibleStatus);
		}
		return validTransitions.contains(nextStatus);
	}

	/**
	 * As per the class definition of this enum, a final status is one which doesn't accept any further status transition
	 *
	 * @return true if it's a final status, meaning nothing else can be done in terms of execution for the given order
	 */
	public boolean isFinalStatus() {
		return nextPossibleStatus.isEmpty();
	}


	private static EnumSet<ExecutionStatus> validTransitions(Set<ExecutionStatus> nextPossibleStatus) {
		// EnumSet.copyOf throws on an empty plain collection, so final statuses use noneOf
		// instead.
		return nextPossibleStatus.isEmpty() ? EnumSet.noneOf(ExecutionStatus.class) : EnumSet.copyOf(nextPossibleStatus);

	}
}
