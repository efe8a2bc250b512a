package state

/**
 * The state a monitor.Monitor reports through getState(); nothing in the tree reads its members.
 */
interface State
